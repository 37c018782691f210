/*
 * Tap handler that forwards to the task pad's openCalendar. The tapped view is never read, and
 * nothing is logged.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadCalendarClickListener implements View.OnClickListener
{

	final VCTaskpad taskpad;
	TaskpadCalendarClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			// Opens the calendar; any exception is ignored.
			taskpad.openCalendar();
		}
		catch (Exception e){}
	}
}
