package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class EventsCategoryToggleListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	EventsCategoryToggleListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		try {
			// Ticking opens the picker. Unticking clears the events category, resets
			// AppUtils.currentRecurrence and shows none.
			if (((CheckBox) view).isChecked()) {
				event.selectSyncCategory();
			}
			else {
				AppUtils.currentRecurrence = "";
				event.calendarDb.putSetting("sync_to_mobile_cat", "events", "");
				event.syncSelectedCatText.setText(R.string.opt_none);
			}
		} catch (Exception ex) {};
	}
}
