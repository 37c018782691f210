/*
 * Click handler holding one contact editor; each tap goes to that editor's image picker, with no
 * check of the view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactEditNewPhotoClickListener implements View.OnClickListener {
    final ContactEdit editor;

	ContactEditNewPhotoClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
            // Tapping starts image picking through editor.pickImage.
            editor.pickImage();
	}
}
