/*
 * Handles the checkbox for the event category that is kept off the device. Any exception from the
 * click is swallowed, so a failed click changes nothing visible.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class DontSyncCategoryToggleListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	DontSyncCategoryToggleListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		try {
			// Unticking resets the same AppUtils.currentRecurrence as the sync-category toggle,
			// then clears the dont-sync category.
			if (((CheckBox) view).isChecked()) {
				// Ticking runs the same category picker that EventsDontSyncCategoryClickListener
				// opens.
				event.selectDontSyncCategory();
			}
			else {
				AppUtils.currentRecurrence = "";
				event.calendarDb.putSetting("dont_sync_to_mobile_cat", "events", "");
				event.dontSyncSelectedCatText.setText(R.string.opt_none);
			}
		} catch (Exception ex) {};
	}
}
