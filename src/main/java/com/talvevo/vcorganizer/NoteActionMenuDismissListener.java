/*
 * Negative-button listener for the note list adapter's action dialog. It holds the adapter as
 * owner, but works only on the dialog it receives.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteActionMenuDismissListener implements DialogInterface.OnClickListener {

    final NotepadListAdapter owner;

    NoteActionMenuDismissListener(NotepadListAdapter owner) {
        this.owner = owner;
    }

    /**
     * Only closes the dialog. Nothing on owner changes.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
