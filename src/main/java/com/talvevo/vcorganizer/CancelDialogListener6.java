package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Takes no action on click.
 */
class CancelDialogListener6 implements DialogInterface.OnClickListener {
    final FilterAction filter;

    CancelDialogListener6(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
