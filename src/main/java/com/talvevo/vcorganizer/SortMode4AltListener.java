/*
 * Click handler that stores sort code 4 in SortAction.sortBy and calls returnResult; same body as
 * SortMode4Listener.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode4AltListener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode4AltListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 4;

        sortAction.returnResult();
    }
}
