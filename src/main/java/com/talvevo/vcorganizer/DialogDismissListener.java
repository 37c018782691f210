package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final NoteListAdapter3 owner;

    DialogDismissListener(NoteListAdapter3 owner) {
        this.owner = owner;
    }

    /**
     * Only dismisses the dialog. Owner state stays as it was.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
