/*
 * Opens the contact editor's folder picker when the folder view is clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditFolderClickListener implements View.OnClickListener {
    final ContactEdit editor;

	EditFolderClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
		editor.showFolderPicker();

	}
}
