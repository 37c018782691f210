/*
 * Any click on the bound view cancels the contact edit through the editor's cancelEdit.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditActionClickListener implements View.OnClickListener {
    final ContactEdit editor;

	EditActionClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	editor.cancelEdit();
	}
}
