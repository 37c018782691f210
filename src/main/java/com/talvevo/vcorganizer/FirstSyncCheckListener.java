/*
 * Stores a checkbox's state as the first_synccenter setting, "True" or "False", which
 * HostSearchTask reads to end its wait at the first new host.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class FirstSyncCheckListener implements View.OnClickListener  {
    final NoteSync sync;

	FirstSyncCheckListener(NoteSync noteSync) {
		sync=noteSync;
	}
	
	public void onClick(View view) {
		try
		{
			CheckBox checkBox = (CheckBox) view;
			if(checkBox.isChecked())
			{
				sync.database.setSetting("first_synccenter", "", "True");
			}
			else
			{
				sync.database.setSetting("first_synccenter", "", "False");
			}
		}
		catch(Exception ex)
		{
			return;
		}
	}
}
