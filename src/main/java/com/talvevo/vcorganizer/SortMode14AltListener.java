/*
 * Click handler that stores sort code 14 in SortAction.sortBy and calls returnResult; same body as
 * SortMode14Listener.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode14AltListener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode14AltListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 14;

        sortAction.returnResult();
    }
}
