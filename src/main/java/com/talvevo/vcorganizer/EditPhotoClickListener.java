/*
 * Opens the attachment menu for the editor, anchored to the clicked view, through
 * AttachmentUtils.showAttachmentMenu.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditPhotoClickListener  implements View.OnClickListener {
    final ContactEdit editor;

	EditPhotoClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
    public void onClick(View paramView) {
    	AttachmentUtils.showAttachmentMenu(editor, paramView);
	}

}
