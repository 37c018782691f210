package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadFilterClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	TaskpadFilterClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View arg0) {
		// Opens the calendar picker when the view is clicked.
		taskpad.openCalendarPicker();
	}
}
