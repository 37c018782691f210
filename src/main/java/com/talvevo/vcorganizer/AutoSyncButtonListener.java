/*
 * Click handler that asks its owning AutoSyncManage screen to show dialog 3 whenever the bound
 * view is tapped.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class AutoSyncButtonListener implements View.OnClickListener 
{
	final AutoSyncManage owner;
	
	AutoSyncButtonListener(AutoSyncManage parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(View arg0) 
	{
		owner.showDialog(3);
	}
}
