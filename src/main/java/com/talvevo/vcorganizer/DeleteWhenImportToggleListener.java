/*
 * Handles the events delete-when-import checkbox. Ticking it only asks for confirmation, while
 * unticking stores "False" at once in the events section.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class DeleteWhenImportToggleListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	DeleteWhenImportToggleListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	@Override
	public void onClick(final View view) {
		try {
			if (((CheckBox) view).isChecked()) {
				// Nothing is stored here; confirmDeleteWhenImport decides whether the option is
				// saved.
				event.confirmDeleteWhenImport();
			}
			else {
				event.calendarDb.putSetting("check_delete_when_import", "events", "False");
			}
		} catch (Exception ex) {};

	}
}
