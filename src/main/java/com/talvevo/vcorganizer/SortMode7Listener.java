/*
 * Click handler that sets SortAction.sortBy to code 7 and then calls returnResult with that code
 * in place.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode7Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode7Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 7;

        sortAction.returnResult();
    }
}
