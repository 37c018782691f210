/*
 * Forwards the hour and minute chosen in a time picker to the task's reminder time; hourOfDay runs
 * from 0 to 23.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class TaskTimeSetListener implements android.app.TimePickerDialog.OnTimeSetListener
{
	final VCTaskdetail task;
	TaskTimeSetListener(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onTimeSet(TimePicker timeWidget, int hourOfDay, int minute) 
	{
		task.setReminderTime(hourOfDay, minute);
	}
}
