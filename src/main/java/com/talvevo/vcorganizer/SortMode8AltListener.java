/*
 * Click handler that stores sort code 8 in SortAction.sortBy and calls returnResult; same body as
 * SortMode8Listener.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode8AltListener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode8AltListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 8;

        sortAction.returnResult();
    }
}
