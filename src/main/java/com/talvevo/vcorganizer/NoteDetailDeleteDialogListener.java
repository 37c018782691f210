/*
 * On the positive button, deletes the current row from the notes table, returns RESULT_OK with an
 * empty extras bundle and closes the screen.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class NoteDetailDeleteDialogListener implements DialogInterface.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailDeleteDialogListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) return;

        // Other buttons have already returned above without touching anything.
        notedetail.modified = true;
        ItemDetails itemDetail = new ItemDetails();
        notedetail.dbHelper.deleteItem("notes", notedetail.rowId, false, itemDetail);

        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        notedetail.setResult(Activity.RESULT_OK, mIntent);

        // finish comes after setResult so that the result is delivered to the caller.
        notedetail.finish();
    }
}
