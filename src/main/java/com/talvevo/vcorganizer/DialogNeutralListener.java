package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * The error dialog's only button just closes it.
 */
class DialogNeutralListener implements DialogInterface.OnClickListener {
    final VCChangePassword screen;

    DialogNeutralListener(VCChangePassword screen) {
        this.screen = screen;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
