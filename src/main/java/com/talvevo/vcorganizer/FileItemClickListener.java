/*
 * Opens the tapped attachment according to its adapter type. Type 1 is zoomed as an image and type
 * 3 plays in the voice player. Other types open through FileOpener: from a local copy when
 * isFileAvailable is true, otherwise from the file's own path. Errors are logged.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class FileItemClickListener  implements AdapterView.OnItemClickListener {
    final ContactEdit editor;
	
	FileItemClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        	String path = "";
        try {
        	AttachEntity file = editor.attachmentAdapter.getAttachment(position);
        	
        	//obtain fullpath
			if (!file.isFileAvailable() && file.file.exists() && file.timestamp == -1) {
				file.timestamp = file.file.lastModified();
			}
			path = file.file.getAbsolutePath();
        	
        	int type = editor.attachmentAdapter.getItemType(position);
        	if (type == 1) {
                editor.attachmentAdapter.zoomImage(view,path);
        	}
        	else if (type == 3)  {
            	editor.showVoicePlayer(view, path);
        	}
        	else if (file.isFileAvailable()) {
            	// Called before getLocalPath; a timestamp that is still -1 is then taken from the
            	// local copy's modification time.
            	file.hasFile(editor);
				String localPath = file.getLocalPath(editor);
				File dest = new File(localPath);
				if (file.timestamp == -1) file.timestamp = dest.lastModified();
				FileOpener.openFile(editor, dest);
        	}
        	else {
		        FileOpener.openFile(editor,new File(path));
        	}
		}
		catch (Exception ex) {
			Logger.log("setOnItemClickListener Error:" + ex.getMessage());
		}	
	}
	
}
