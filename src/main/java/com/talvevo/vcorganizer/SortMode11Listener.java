/*
 * Click handler that sets SortAction.sortBy to code 11 and then calls returnResult with that code
 * in place.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode11Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode11Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 11;

        sortAction.returnResult();
    }
}
