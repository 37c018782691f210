package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EmptyDialogListener6 implements DialogInterface.OnClickListener {

    final NoteSync owner;

    EmptyDialogListener6(NoteSync owner) {
        this.owner = owner;
    }

    /**
     * No action. The button press just closes the dialog.
     */
    public void onClick(DialogInterface dialog, int which) {
    }

}
