package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class PromptConfirmListener implements DialogInterface.OnClickListener {

    final NoteListAdapter3 owner;

    PromptConfirmListener(NoteListAdapter3 owner) {
        this.owner = owner;
    }

    /**
     * Positive passes an empty category string with clear set, which clears the selected rows.
     * Negative does nothing.
     */
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                owner.setItemCategories("", true);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
