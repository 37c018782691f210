/*
 * Shows the editor's menu anchored at the clicked view, by passing that view to showMenu.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditAccessClickListener implements View.OnClickListener {
    final ContactEdit editor;

	EditAccessClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	editor.showMenu(v);
	}
}
