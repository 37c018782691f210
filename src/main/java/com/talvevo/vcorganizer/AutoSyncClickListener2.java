package com.talvevo.vcorganizer;

import android.view.View;

class AutoSyncClickListener2 implements View.OnClickListener {
	final AutoSyncManage manager;
	AutoSyncClickListener2(AutoSyncManage manager) {
		this.manager = manager;
	}

	/**
	 * Only forwards the click. The picker logic lives in AutoSyncManage.
	 */
	public void onClick(View v) {
		manager.showIntervalPicker();
	}

}
