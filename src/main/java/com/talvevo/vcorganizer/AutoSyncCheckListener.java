/*
 * Handles a click on a host's enable checkbox. It reads the host id from the checkbox tag and
 * stores it as the manager's selected id, then saves the checked state for that host and reloads
 * the host list.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class AutoSyncCheckListener implements View.OnClickListener {

	final AutoSyncManage manage;
	
	AutoSyncCheckListener(AutoSyncManage manage) {
		super();
		this.manage = manage;
	}


	@Override
	public void onClick(View view) {
			try
			{
				CheckBox chkEnabled=(CheckBox) view;
				manage.selectedId=(Long) chkEnabled.getTag();
				
				manage.syncDb.setHostEnabled(chkEnabled.isChecked(), manage.selectedId);
				manage.loadHosts();
			}
			catch(Exception e)
			{
				// A view that is not a CheckBox, or a tag that is not a Long, ends up here and is
				// only logged.
				Logger.log("Enable Host Error:"+e.getMessage());
			}
	
	}
}
