/*
 * Button handler that asks the event sync settings screen to show its report.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class OpenReportClickListener implements View.OnClickListener {

	final SettingsSyncEvent	event;

	OpenReportClickListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}

	@Override
	public void onClick(final View view) {
		event.openReportShow();
	}
}
