/*
 * Handles a tap on a host row by taking the Long id from the row's tag as the selected id and
 * asking the manager to confirm removing that host.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

class AutoSyncRowListener implements View.OnClickListener {

	final AutoSyncManage manage;

	AutoSyncRowListener(AutoSyncManage manage) {
		super();
		this.manage = manage;
	}

	@Override
	public void onClick(View view) {
		// Any failure, such as a view that is not a LinearLayout or a tag that is not a Long, is
		// silently ignored.
		try {
			LinearLayout layout = (LinearLayout) view;
			manage.selectedId = (Long) layout.getTag();
			manage.confirmRemoveHost();
		} catch (Exception e) {

		}
	}
}
