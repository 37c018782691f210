/*
 * Forwards each click to the contact editor given at construction; the clicked view is not read
 * and no state is kept.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditContactNoteClickListener implements View.OnClickListener {
    final ContactEdit editor;

	EditContactNoteClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	// Tapping calls editor.openNoteEditor.
        	editor.openNoteEditor();
	}
}
