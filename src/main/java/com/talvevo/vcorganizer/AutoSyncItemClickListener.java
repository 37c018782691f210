/*
 * Handles a tap on a host row: the row's tag is read as the host name and stored on the manager,
 * then a sync-now confirmation is requested. A row that isn't a LinearLayout is silently ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

/** Anonymous listener for host selection in sync list. */
class AutoSyncItemClickListener implements View.OnClickListener {

	final AutoSyncManage manage;

	AutoSyncItemClickListener(AutoSyncManage a) {
		this.manage = a;
	}

	@Override
	public void onClick(View v) {
		try {
			LinearLayout ll = (LinearLayout) v;
			manage.syncHostName = (String) ll.getTag();
			manage.confirmSyncNow();
		} catch (Exception e) {}
	}
}
