/*
 * Sync button handler: with Google Tasks auto sync on, it syncs at once with a null account name;
 * otherwise it asks for confirmation first.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadGoogleSyncClickListener implements View.OnClickListener {

	final VCTaskpad taskpad;

	TaskpadGoogleSyncClickListener(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onClick(View v) {
		if (AppSettings.isGoogleTasksAutoSync(taskpad.dataStore)) {
			taskpad.syncAccountByName(null);

		} else {
			taskpad.confirmSyncGoogle();
		}
	}
}
