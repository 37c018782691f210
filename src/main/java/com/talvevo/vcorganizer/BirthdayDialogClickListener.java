/*
 * Opens the editor's dialog number 0 when the bound view is clicked, logging the request first;
 * DialogShowClickListener opens number 1 instead.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class BirthdayDialogClickListener implements View.OnClickListener {
    final ContactEdit editor;

	BirthdayDialogClickListener(ContactEdit editor) {
        this.editor = editor;
	}

    public void onClick(View paramView) {
      Logger.log("showDialog Birthday");
    	  editor.showDialog(0);
    }

}
