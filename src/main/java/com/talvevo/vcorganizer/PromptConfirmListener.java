/*
 * Handles the clear-categories confirmation: the positive button calls setItemCategories with an
 * empty list and clear set to true, and the negative button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class PromptConfirmListener implements DialogInterface.OnClickListener {

    final NotepadListAdapter owner;

    PromptConfirmListener(NotepadListAdapter owner) {
        this.owner = owner;
    }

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
