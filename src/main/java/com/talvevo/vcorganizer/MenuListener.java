/*
 * Dispatches the filter menu choice by index: 0 loads, and 1 saves, asking for a name when the
 * filter has none. 2 saves under a new name prefilled with the current one, 3 renames and 4 asks
 * before deleting. Other indices do nothing, and any exception is swallowed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class MenuListener implements DialogInterface.OnClickListener {
    final FilterAction filter;

    MenuListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (which == 0) {
                filter.showLoadMenu();
            }
            if (which == 1) {
                if (AppUtils.isNullOrEmpty(filter.filterName))
                    filter.showSaveAsDialog("");
                else
                    filter.saveFilter(filter.filterName);
            }
            if (which == 2) {
                filter.showSaveAsDialog(filter.filterName);
            }
            if (which == 3) {
                filter.showRenameDialog();
            }
            if (which == 4) {
                filter.confirmDelete();
            }
        } catch (Exception ex) {
        }
    }
}
