/*
 * Opens the manager's auto-sync interval picker whenever the attached view is tapped.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class AutoSyncIntervalClickListener implements View.OnClickListener {
	final AutoSyncManage manager;
	AutoSyncIntervalClickListener(AutoSyncManage manager) {
		this.manager = manager;
	}

	public void onClick(View v) {
		manager.showIntervalPicker();
	}

}
