/*
 * Handles the checkbox for the contact category synced to the device. Ticking opens the category
 * picker.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class SyncCategoryToggleListener implements View.OnClickListener {

	final SettingsSync sync;

	SyncCategoryToggleListener(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final View view) {
		try {
			if (((CheckBox) view).isChecked()) {
				sync.pickSyncCategory();
			}
			else {
				// Unticking clears the shared priority value and the stored category, and shows
				// "none".
				AppUtils.currentPriority = "";
				sync.settingsStore.putSetting("sync_to_mobile_cat", "contacts", "");
				sync.syncSelectedCatText.setText(R.string.opt_none);
			}
		} catch (Exception ex) {};

	}
}
