/*
 * Click handler that stores sort code 9 in SortAction.sortBy and calls returnResult; same body as
 * SortMode9Listener.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SortMode9AltListener implements View.OnClickListener {
    final SortAction sortAction;

    SortMode9AltListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortBy = 9;

        sortAction.returnResult();
    }
}
