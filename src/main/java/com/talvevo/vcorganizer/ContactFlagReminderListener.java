/*
 * When the reminder box is checked and AppUtils.isDateOutOfRange reports the stored reminder date
 * as out of range, this opens dialog 2 to pick one. Unchecking does nothing here.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactFlagReminderListener implements View.OnClickListener {
	final ContactFlag flag;

	ContactFlagReminderListener(ContactFlag host) {
		flag = host;
	}

	@Override
	public void onClick(View v) {
		if (flag.reminderCheck.isChecked()) {
			try {
				if (AppUtils.isDateOutOfRange(flag.reminderYyyymmdd)) {
					flag.showDialog(2);
				}
			} catch (Exception e) {
				Logger.log("Click Reminder Error:" + e.getMessage());
			}
		}
	}
}
