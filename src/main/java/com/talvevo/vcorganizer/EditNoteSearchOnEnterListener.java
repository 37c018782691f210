package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditNoteSearchOnEnterListener implements TextView.OnEditorActionListener {
  final EditNote editNote;

  EditNoteSearchOnEnterListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    boolean handled = false;
    // Only the search IME action selects the next match; other actions return false and stay
    // with the editor.
    if (i == EditorInfo.IME_ACTION_SEARCH) {
      editNote.searchNext(true);
      handled = true;
    }
    return handled;
  }
}
