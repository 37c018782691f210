/*
 * Holds one contact editor and hands every click to it; which view was clicked is not read and
 * nothing is stored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditFileAsClickListener implements View.OnClickListener {
    final ContactEdit editor;

	EditFileAsClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	// Tapping calls editor.refreshFileAs.
        	editor.refreshFileAs();
	}
}
