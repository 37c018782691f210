/*
 * Handles the delete confirmation dialog: only the positive button deletes the selected rows
 * through the adapter, and the negative button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NotepadListDeleteConfirmListener implements DialogInterface.OnClickListener {

    final NotepadListAdapter owner;

    NotepadListDeleteConfirmListener(NotepadListAdapter owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                owner.deleteRows();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
