/*
 * Flips SortAction.sortAsc on each click and updates the label to match; unlike the sort-code
 * listeners, it does not call returnResult.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ToggleSortOrderListener implements View.OnClickListener {
    final SortAction sortAction;

    ToggleSortOrderListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(View view) {
        sortAction.sortAsc = !sortAction.sortAsc;
        sortAction.updateSortLabel();
    }
}
