/*
 * Click handler holding one contact editor; every tap opens that editor's flag menu without
 * reading the tapped view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactEditFlagClickListener implements View.OnClickListener {
    final ContactEdit editor;

	ContactEditFlagClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	// Same action as EditFlagClickListener, editor.showFlagMenu.
        	editor.showFlagMenu();
	}
}
