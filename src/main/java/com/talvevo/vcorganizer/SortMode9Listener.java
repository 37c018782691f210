/*
 * Click handler that stores sort code 9 in SortAction.sortBy, then calls returnResult once the
 * code is set.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode9Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode9Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 9;

        sortAction.returnResult();
    }
}
