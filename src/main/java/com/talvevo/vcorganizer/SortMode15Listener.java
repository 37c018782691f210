/*
 * Click handler that sets SortAction.sortBy to code 15 and then calls returnResult with that code
 * in place.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode15Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode15Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 15;

        sortAction.returnResult();
    }
}
