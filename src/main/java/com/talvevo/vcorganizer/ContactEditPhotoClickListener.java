/*
 * Click handler bound to a single contact editor; any tap asks it to pick an image, and the view
 * goes unread.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactEditPhotoClickListener implements View.OnClickListener {
    final ContactEdit editor;

	ContactEditPhotoClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
        	// Same action as ContactEditNewPhotoClickListener, editor.pickImage.
        	editor.pickImage();
	}
}
