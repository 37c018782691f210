/*
 * Click listener that opens a new task detail screen from the taskpad each time it fires.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadMenuClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadMenuClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{
		taskpad.openNewTaskDetail();
	}
}
