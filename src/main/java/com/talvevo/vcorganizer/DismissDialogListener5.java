package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Takes no action on click.
 */
class DismissDialogListener5 implements DialogInterface.OnClickListener {
    final FilterAction filter;

    DismissDialogListener5(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
