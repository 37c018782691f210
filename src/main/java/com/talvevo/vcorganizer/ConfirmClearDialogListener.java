/*
 * Clear-all confirmation handler: the positive button calls clearAllTables on the settings screen,
 * while the negative button and any other button do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ConfirmClearDialogListener implements DialogInterface.OnClickListener{
    final VCSettings settings;
    ConfirmClearDialogListener(VCSettings settings){
        this.settings=settings;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            settings.clearAllTables();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            // Do nothing
            break;
        }
    }
}
