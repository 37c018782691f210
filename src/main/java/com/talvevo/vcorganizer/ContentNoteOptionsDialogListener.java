/*
 * Handles the note's send-options list: 0 emails the body text with no preset recipients, 1
 * launches the search pad with 2, and 2 opens link-contact editing with the body text. The dialog
 * is dismissed after the action; if the action throws, the dialog stays open.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContentNoteOptionsDialogListener implements DialogInterface.OnClickListener {
    final ContentNote note;

    ContentNoteOptionsDialogListener(ContentNote note) {
        this.note = note;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        try {
            if (item == 0) {
                AppUtils.sendEmail(note.getActivity(), (String[]) null, note.bodyText.getText().toString());
            } else if (item == 1) {
                note.launchSearchPad(2);
            } else if (item == 2) {
                LinkUtils.startLinkContactsEdit(note.getActivity(), 4, note.rowId, 3, note.bodyText.getText().toString());
            }
            dialog.dismiss();
        } catch (Exception ex) {
        }

    }

}
