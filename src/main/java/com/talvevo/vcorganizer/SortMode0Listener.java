/*
 * Click handler that stores sort code 0 in SortAction.sortBy, then calls returnResult once the
 * code is set.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode0Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode0Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 0;

        sortAction.returnResult();
    }
}
