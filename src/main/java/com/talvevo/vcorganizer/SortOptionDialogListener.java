/*
 * Handles a pick in the group-by dialog: maps the chosen row to a SortAction.groupBy code and
 * label, shows lastOptionRow only for category grouping, refreshes sort visibility and closes the
 * dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.view.View;

class SortOptionDialogListener implements DialogInterface.OnClickListener {
    final SortAction sortAction;

    SortOptionDialogListener(SortAction sortAction) {
        this.sortAction = sortAction;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // Any exception, such as a null label or row, is swallowed before dismiss runs, so the
        // dialog then stays open.
        try {
            // Row 0 gives groupBy -1 (none) and row 2 gives 1 (priority); a row outside 0 to 3
            // keeps the previous groupBy but still refreshes visibility and dismisses.
            if (item == 0) {
                sortAction.groupBy = -1;
                sortAction.groupByLabel.setText(R.string.opt_none);
            }
            if (item == 1) {
                sortAction.groupBy = 0;
                sortAction.groupByLabel.setText(R.string.category);
            }
            if (item == 2) {
                sortAction.groupBy = 1;
                sortAction.groupByLabel.setText(R.string.menu_priority);
            }
            if (item == 3) {
                sortAction.groupBy = 2;
                sortAction.groupByLabel.setText(R.string.title_status);
            }
            if (sortAction.groupBy == 0) {
                sortAction.lastOptionRow.setVisibility(View.VISIBLE);
            } else {
                sortAction.lastOptionRow.setVisibility(View.GONE);
            }
            sortAction.updateSortVisibility();
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
