/*
 * On the positive button, saves the filter under its current name and returns from the screen only
 * if saving succeeded, so a failed save keeps the screen open.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {
    final FilterAction filter;

    ConfirmListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: {
                if (filter.saveFilter(filter.filterName)) {
                    filter.returnOk();
                }
            }
        }
    }
}
