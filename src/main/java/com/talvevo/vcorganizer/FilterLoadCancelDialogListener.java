/*
 * Dialog button handler for a FilterAction with an empty onClick, so whichever button is pressed,
 * the filter's name and state are left as they were.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Takes no action on click.
 */
class FilterLoadCancelDialogListener implements DialogInterface.OnClickListener {
    final FilterAction filter;

    FilterLoadCancelDialogListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
