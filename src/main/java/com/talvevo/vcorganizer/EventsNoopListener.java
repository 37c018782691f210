/*
 * Event settings dialog button handler whose click does nothing beyond the dialog's own handling.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventsNoopListener implements DialogInterface.OnClickListener {

	final SettingsSyncEvent event;

	EventsNoopListener(SettingsSyncEvent parent) {
		event = parent;
	}


	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
