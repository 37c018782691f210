/*
 * Click handler that sets SortAction.sortBy to code 10 and then calls returnResult with that code
 * in place.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode10Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode10Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 10;

        sortAction.returnResult();
    }
}
