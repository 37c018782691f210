package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SyncHelpAlertEmptyDialogListener implements DialogInterface.OnClickListener {

    final NoteSync owner;

    SyncHelpAlertEmptyDialogListener(NoteSync owner) {
        this.owner = owner;
    }

    /**
     * No action. The button press just closes the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
    }

}
