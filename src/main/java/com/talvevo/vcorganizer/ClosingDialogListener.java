/*
 * Ignores the dialog button press; the stored filter reference is never read in this class.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ClosingDialogListener implements DialogInterface.OnClickListener {
    final FilterAction filter;

    ClosingDialogListener(FilterAction f ) {
        filter = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
