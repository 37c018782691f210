package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoOpDialogListener4 implements DialogInterface.OnClickListener {

    final NoteSync owner;

    NoOpDialogListener4(NoteSync owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
