/*
 * Handles the checkbox that turns contact-group sync to the device on or off. Each state writes
 * "True" or "False" under sync_contract_group_to_mobile in the contacts section and keeps the
 * shared AppUtils value matching it.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

class ContactGroupSyncToggleListener implements View.OnClickListener {

	final SettingsSync sync;

	ContactGroupSyncToggleListener(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final View view) {
		try {
			if (((CheckBox) view).isChecked()) {
				// AppUtils.deviceModel mirrors the stored "True"/"False" text.
				AppUtils.deviceModel = "True";
				sync.settingsStore.putSetting("sync_contract_group_to_mobile", "contacts", "True");
				// Only switching the option on shows a reminder dialog; switching it off just
				// stores the new value.
				AppUtils.showMessageDialog((Context) sync, sync.getString(R.string.sync_contacts_group), sync.getString(R.string.sync_export_contacts_reminder));
			}
			else {
				AppUtils.deviceModel = "False";
				sync.settingsStore.putSetting("sync_contract_group_to_mobile", "contacts", "False");
			}
		} catch (Exception ex) {
			// A failure is logged and the click is otherwise ignored, so the stored value may
			// already have changed.
			Log.e("ContactGroupSyncToggle", "Failed to update contact group sync setting", ex);
		}
	}
}
