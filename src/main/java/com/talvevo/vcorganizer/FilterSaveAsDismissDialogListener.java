/*
 * Dialog button handler for a FilterAction with an empty onClick, so pressing it leaves the
 * filter's name, title and changed flag untouched.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Takes no action on click.
 */
class FilterSaveAsDismissDialogListener implements DialogInterface.OnClickListener {
    final FilterAction filter;

    FilterSaveAsDismissDialogListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
