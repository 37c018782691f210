package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    final ContactEdit editor;
	
	NoOpDialogListener2(ContactEdit editor) {
        this.editor = editor;
	}
	
    /**
     * The click changes nothing in editor.
     */
    public void onClick(DialogInterface dialog, int id) {
    }
}
