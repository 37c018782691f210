package com.talvevo.vcorganizer;

import android.view.View;

class EditNameClickListener implements View.OnClickListener {
    final ContactEdit editor;

	EditNameClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
            // Tapping starts image picking through editor.pickImage.
            editor.pickImage();
	}
}
