/*
 * Sets the folder label to the picked folder: its row id goes into the tag and its display name
 * into the text.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class GroupPickDialogListener implements DialogInterface.OnClickListener {
    final ContactEdit editor;
	
	GroupPickDialogListener(ContactEdit editor) {
        this.editor = editor;
	}
	
        public void onClick(DialogInterface dialog, int position) {
    	
        	try {            
       				  editor.folderLabel.setTag(Long.valueOf(editor.folders.get(position).rowId));
       				  editor.folderLabel.setText(editor.folders.get(position).getDisplayName(editor.contactDb, true));
                    
        	 } catch (Exception err) {
       		  	 // Any failure, such as a position past the end of folders, resets the label to
       		  	 // tag -1 and the primary group title.
       		  	 editor.folderLabel.setTag(Long.valueOf(-1L));
     				 editor.folderLabel.setText(editor.getString(R.string.title_primary_group));
        	 }
        }
}
