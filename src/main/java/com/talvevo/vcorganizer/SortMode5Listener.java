/*
 * Click handler that sets SortAction.sortBy to code 5 and then calls returnResult with that code
 * in place.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode5Listener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode5Listener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 5;

        sortAction.returnResult();
    }
}
