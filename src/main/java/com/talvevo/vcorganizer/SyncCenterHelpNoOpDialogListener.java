/*
 * Dialog button handler with an empty body. A click gets only the dialog's default handling, and
 * owner is not read.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SyncCenterHelpNoOpDialogListener implements DialogInterface.OnClickListener {

    final NoteSync owner;

    SyncCenterHelpNoOpDialogListener(NoteSync owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
