/*
 * Refresh listener that rebuilds the taskpad's action menu on every refresh.
 */
package com.talvevo.vcorganizer;

class TaskpadRefreshListener implements OnRefreshListener
{
	final VCTaskpad taskpad;
	TaskpadRefreshListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}

	@Override
	public void onRefresh()
	{
		taskpad.buildActionMenu();
	}
}
