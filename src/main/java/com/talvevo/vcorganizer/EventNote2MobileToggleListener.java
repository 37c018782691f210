/*
 * Saves whether event notes go to the device, storing the opposite of the checkbox state under
 * event_note2mobile.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class EventNote2MobileToggleListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	EventNote2MobileToggleListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		String value;
		// A ticked box stores "False" and an unticked box stores "True".
		if (((CheckBox) view).isChecked()) {
			value = "False";
			event.calendarDb.putSetting("event_note2mobile", "", value);
		}
		else {
			value = "True";
			event.calendarDb.putSetting("event_note2mobile", "", value);
		}
		// AppUtils.currentSubject mirrors the stored text. The version buffer is cleared after
		// either change.
		AppUtils.currentSubject = value;
		CalendarEventHelper.clearVersionBuffer();
	}
}
