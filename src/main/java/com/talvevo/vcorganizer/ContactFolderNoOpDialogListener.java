/*
 * Dialog button handler for a contact editor that ignores both the dialog and the button id it
 * receives.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactFolderNoOpDialogListener implements DialogInterface.OnClickListener {
    final ContactEdit editor;
	
	ContactFolderNoOpDialogListener(ContactEdit editor) {
        this.editor = editor;
	}
	
    /**
     * The click changes nothing in editor.
     */
    public void onClick(DialogInterface dialog, int id) {
    }
}
