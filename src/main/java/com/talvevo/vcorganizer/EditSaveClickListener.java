package com.talvevo.vcorganizer;

import android.view.View;

class EditSaveClickListener implements View.OnClickListener {
    final ContactEdit editor;

	EditSaveClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	// Tapping calls editor.openNoteEditor.
        	editor.openNoteEditor();
	}
}
