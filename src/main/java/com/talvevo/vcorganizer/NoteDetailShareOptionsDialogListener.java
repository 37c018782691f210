package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class NoteDetailShareOptionsDialogListener implements DialogInterface.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailShareOptionsDialogListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String bodyText = notedetail.bodyEditText.getText().toString();
            if (bodyText != null) bodyText = bodyText.trim();

            // 0 emails the trimmed text, 1 picks linked items for the e-mail, 2 edits contact links with code
            // 11; other indexes only dismiss.
            if (which == 0) {
                AppUtils.sendEmail(notedetail, null, bodyText);
            } else if (which == 1)
            {
                notedetail.selectLinkTarget(2);
            } else if (which == 2) {
                LinkUtils.startLinkContactsEdit(notedetail, 11, notedetail.rowId, 3, bodyText);
            }

            // An exception above skips this dismiss; the catch dismisses instead.
            dialog.dismiss();
        } catch (Exception e) {
            Log.e("NoteDetailShareOptions", "Share option failed", e);
            dialog.dismiss();
            Toast.makeText(notedetail, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }
}
