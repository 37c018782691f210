/*
 * Click handler that opens the SortAction's group-by dialog; it changes no sort field itself.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class RefreshSortListener implements View.OnClickListener {
    final SortAction sortAction;

    RefreshSortListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.showGroupByDialog();
    }
}
