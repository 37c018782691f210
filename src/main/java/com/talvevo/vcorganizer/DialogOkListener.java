/*
 * Closes a FilterListDialog. For mode 0 or 1 it first refreshes the included or excluded list on
 * the dialog's filter screen and marks the filter changed; other modes just close.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DialogOkListener implements View.OnClickListener {
    final FilterListDialog dialog;
    final FilterAction filter;

    DialogOkListener(FilterListDialog d, FilterAction f) {
        dialog = d;
        filter = f;
    }

    @Override
    public void onClick(View v) {
        if (dialog.mode == 0) {
            dialog.filter.refreshIncludedList();
            dialog.filter.changed = true;
        }
        if (dialog.mode == 1) {
            dialog.filter.refreshExcludedList();
            dialog.filter.changed = true;
        }
        dialog.dismiss();
    }
}
