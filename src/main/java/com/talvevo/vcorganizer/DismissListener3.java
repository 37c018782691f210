package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DismissListener3 implements DialogInterface.OnClickListener {

    final NotepadListAdapter owner;

    DismissListener3(NotepadListAdapter owner) {
        this.owner = owner;
    }

    /**
     * Only closes the dialog. Nothing on owner changes.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
