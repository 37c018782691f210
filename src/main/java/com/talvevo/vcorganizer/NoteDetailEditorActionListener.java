package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class NoteDetailEditorActionListener implements TextView.OnEditorActionListener {
    final VCNotedetail notedetail;

    NoteDetailEditorActionListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action selects the next match; returning false leaves other actions
        // to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            notedetail.searchNextWithNotice(true);
            return true;
        }
        return false;
    }
}
