/*
 * Handles a choice in the note's SMS options list. It reads and trims the note body, acts on the
 * chosen index, then dismisses the dialog. Any exception is logged with the chosen index, the
 * dialog is still dismissed, and a short failure toast is shown on the note screen.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class NoteDetailSmsOptionsDialogListener implements DialogInterface.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailSmsOptionsDialogListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String bodyText = notedetail.bodyEditText.getText().toString();
            // The null check only guards the trim, so bodyText reaches the branches below trimmed.
            if (bodyText != null) bodyText = bodyText.trim();

            // 0 sends an SMS, 1 picks a contact, 2 picks linked items for the SMS, 3 links contacts with code
            // 12; other indexes only dismiss.
            if (which == 0) {
                AppUtils.sendSms(notedetail, null, bodyText);
            } else if (which == 1) {
                notedetail.openContactPicker();
            } else if (which == 2)
            {
                notedetail.selectLinkTarget(1);
            } else if (which == 3) {
                LinkUtils.startLinkContactsSelect(notedetail, 12, notedetail.rowId, 3, bodyText);
            }

            // Dismiss runs after every branch, including an index outside 0 to 3.
            dialog.dismiss();
        } catch (Exception e) {
            Log.e("NoteDetailSaveOptions", "Save option " + which + " failed", e);
            dialog.dismiss();
            Toast.makeText(notedetail, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }
}
