/*
 * Delegates a click on the save action straight to the editor's startSaveTask, with no checks of
 * its own.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactEditSaveActionClickListener implements View.OnClickListener {
    final ContactEdit editor;

	ContactEditSaveActionClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	editor.startSaveTask();
	}
}
