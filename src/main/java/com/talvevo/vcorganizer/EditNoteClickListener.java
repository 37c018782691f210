package com.talvevo.vcorganizer;

import android.view.View;

class EditNoteClickListener implements View.OnClickListener {
    final ContactEdit editor;

	EditNoteClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	// Same action as EditNameClickListener, editor.pickImage.
        	editor.pickImage();
	}
}
