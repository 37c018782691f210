/*
 * When popup action 1 is chosen, deletes the given attachment, reloads and shows the attachment
 * list, and marks the contact modified. Other actions do nothing.
 */
package com.talvevo.vcorganizer;

class PhotoPickedListener implements PopupItemActionListener  {
    final ContactEdit editor;
    final AttachEntity photo;
	
	PhotoPickedListener(ContactEdit editor, AttachEntity photo) {
        this.editor = editor;
        this.photo = photo;
	}
	
	@Override
	public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
		 try {
			     if (actionId == 1) {
			    	 editor.attachmentManager.deleteFile(photo);
					 // Passes true here, unlike the false used by
					 // ContactAttachmentDelayedRefreshRunnable; any exception only prints a stack
					 // trace.
					 editor.refreshAttachments(true);
					 editor.showAttachmentList();
					 editor.modified = true;
			     }
			 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}	

}
