/*
 * Dialog button handler that dismisses the dialog whichever button was pressed, taking no other
 * action.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final NotepadListAdapter owner;

    DialogDismissListener(NotepadListAdapter owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
