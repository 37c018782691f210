/*
 * On a long press, shows the item menu for the attachment at that position in
 * attachmentManager.attachedFiles, so that list must be in the same order as the adapter's rows.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class FileItemLongClickListener  implements AdapterView.OnItemLongClickListener {
    final ContactEdit editor;
	
	FileItemLongClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
    public boolean onItemLongClick(AdapterView<?> parent, View container, int position,
            long id) {
        try { 
        	AttachEntity at = editor.attachmentManager.attachedFiles.get(position);
        	editor.showItemMenu(container, at);
		}
		catch (Exception ex) {
			Logger.log("setOnItemLongClickListener Error:" + ex.getMessage());
		}
        // Returns true even after an error, so the long press is consumed and no item click
        // follows it.
        return true;
	}
	
}
