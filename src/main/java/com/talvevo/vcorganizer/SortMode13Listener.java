/*
 * Click handler that stores sort code 13 in SortAction.sortBy, then calls returnResult once the
 * code is set.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode13Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode13Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 13;

        sortAction.returnResult();
    }
}
