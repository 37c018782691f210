/*
 * Click handler that reads the current body text from the note editor and passes it to
 * AppUtils.startAction.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShareTextClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    ShareTextClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        String text = notedetail.bodyEditText.getText().toString();
        AppUtils.startAction(notedetail, text);
    }
}
