/*
 * Opens the contact editor's flag menu when the flag view is clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditFlagClickListener implements View.OnClickListener {
    final ContactEdit editor;

	EditFlagClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	editor.showFlagMenu();
	}
}
