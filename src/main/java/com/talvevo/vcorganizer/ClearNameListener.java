/*
 * On the positive button, deletes the saved filter under its current name. Only if storage reports
 * success does it clear the name, refresh the title and drop the changed flag; other buttons do
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ClearNameListener implements DialogInterface.OnClickListener {
    final FilterAction filter;

    ClearNameListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                if (FilterStorage.deleteFilter(filter, filter.filterName)) {
                    filter.filterName = "";
                    filter.updateTitle();
                    filter.changed = false;
                }
            }
        }
    }
}
