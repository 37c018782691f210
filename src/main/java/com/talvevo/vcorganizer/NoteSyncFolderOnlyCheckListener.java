/*
 * Copies the clicked checkbox's checked state into the sync screen's folderOnly flag.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class NoteSyncFolderOnlyCheckListener implements View.OnClickListener  {
    final NoteSync sync;

	NoteSyncFolderOnlyCheckListener(NoteSync noteSync) {
		sync=noteSync;
	}
	
	public void onClick(View view) {
		try
		{
			CheckBox checkBox = (CheckBox) view;
			if(checkBox.isChecked())
			{
				sync.folderOnly=true;
			}
			else
			{
				sync.folderOnly=false;
			}
		}
		catch(Exception ex)
		{
			// A view that is not a CheckBox fails the cast and leaves folderOnly unchanged.
			return;
		}
	}
}
