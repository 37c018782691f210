/*
 * Click handler that sets SortAction.sortBy to code 16 and then calls returnResult with that code
 * in place.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode16Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode16Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 16;

        sortAction.returnResult();
    }
}
