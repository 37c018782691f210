/*
 * Click handler that passes the taskpad to AppUtils.scheduleAllAlarms; any exception thrown there
 * is caught and ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadScheduleAlarmsClickListener implements View.OnClickListener
{

	final VCTaskpad taskpad;
	TaskpadScheduleAlarmsClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			AppUtils.scheduleAllAlarms(taskpad);
		}
		catch (Exception e){}
	}
}
