/*
 * Passes a checkbox's checked state to NetworkUtils.setSyncGoogleWhenSyncOutlook with NoteSync's
 * database; any exception, such as a view that is not a CheckBox, is swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class GoogleTaskSyncCheckListener implements View.OnClickListener  {
    final NoteSync sync;

	GoogleTaskSyncCheckListener(NoteSync noteSync) {
		sync=noteSync;
	}

	public void onClick(View view) {
		try
		{
			CheckBox checkBox = (CheckBox) view;
			NetworkUtils.setSyncGoogleWhenSyncOutlook(sync.database,checkBox.isChecked());
		}
		catch(Exception ex)
		{
			return;
		}
	}
}
