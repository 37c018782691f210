/*
 * Opens the editor's dialog number 1 on click; BirthdayDialogClickListener opens number 0.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DialogShowClickListener implements View.OnClickListener {
    final ContactEdit editor;

	DialogShowClickListener(ContactEdit editor) {
        this.editor = editor;
	}

    public void onClick(View paramView) {
    	  editor.showDialog(1);
    }

}
