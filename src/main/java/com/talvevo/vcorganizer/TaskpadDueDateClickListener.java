/*
 * Click listener that opens the taskpad's calendar picker, whatever view was clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadDueDateClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	TaskpadDueDateClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View arg0) {
		taskpad.openCalendarPicker();
	}
}
