/*
 * Click handler that stores sort code 4 in SortAction.sortBy, then calls returnResult once the
 * code is set.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode4Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode4Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 4;

        sortAction.returnResult();
    }
}
