/*
 * Handles a tap on an attachment row. It fetches the entry from the eventpad's list adapter, fills
 * in a missing timestamp, and then chooses an action by the adapter's item type. Images are
 * zoomed, type 3 opens a text menu, and anything else goes to FileOpener.
 */
package com.talvevo.vcorganizer;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class ListItemClickListener implements AdapterView.OnItemClickListener {
	final VCEventpad eventpad;
	ListItemClickListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
		try{
			AttachEntity attachmentItem = eventpad.listAdapter.getAttachment(position);
			// A timestamp of -1 means it has not been set yet; it is replaced with the file's
			// last-modified time, but only when the file exists.
			if (attachmentItem.file.exists() && attachmentItem.timestamp == -1)
				attachmentItem.timestamp = attachmentItem.file.lastModified();
			String fileName = attachmentItem.file.getAbsolutePath();
    		int attachmentType = eventpad.listAdapter.getItemType(position);	
			// Type 1 is zoomed only on HONEYCOMB or later. For example, a type-1 item on an older
			// API level fails this test and falls to FileOpener.openFile.
			if (attachmentType == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				eventpad.listAdapter.zoomImage(row, fileName);
    		}else if (attachmentType == 3)
    			eventpad.showTextMenu(row, fileName);
    		else{
    			FileOpener.openFile(eventpad, new File(fileName));
    		}
    	} catch (Exception e) {
    		// Any failure, such as a bad position or a null file, is only logged, and no action is
    		// taken.
    		Logger.log("setOnItemClickListener Error:" + e.getMessage());
    	}
	}
	
}
