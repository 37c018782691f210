package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the list menu when the task list view is clicked.
 */
class TaskpadListMenuClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadListMenuClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{
		taskpad.showListMenu2();
	}
}
