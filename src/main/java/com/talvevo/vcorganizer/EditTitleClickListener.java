package com.talvevo.vcorganizer;

import android.view.View;

class EditTitleClickListener implements View.OnClickListener {
    final ContactEdit editor;

	EditTitleClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	// Tapping calls editor.refreshFileAs.
        	editor.refreshFileAs();
	}
}
