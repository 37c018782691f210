/*
 * Search button listener. When searchMode is 1 it schedules a search; otherwise it calls
 * setSearchMode(true) instead.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadSearchToggleListener implements View.OnClickListener
{

	final VCTaskpad taskpad;
	TaskpadSearchToggleListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			if (taskpad.searchMode==1)
				taskpad.scheduleSearch(true);
			else
				taskpad.setSearchMode(true);
		}
		catch (Exception e) {}
	}
}
