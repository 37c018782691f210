/*
 * Ignores the dialog button press; the stored filter reference is never read in this class.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class PositiveDialogListener implements DialogInterface.OnClickListener {
    final FilterAction filter;

    PositiveDialogListener(FilterAction f) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
