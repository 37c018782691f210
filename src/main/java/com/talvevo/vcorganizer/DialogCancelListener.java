package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * The error dialog's only button just closes it.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    final VCChangeGuestPass screen;

    DialogCancelListener(VCChangeGuestPass screen) {
        this.screen = screen;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
