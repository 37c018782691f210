package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the list menu when the settings view is clicked.
 */
class TaskpadSettingsClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadSettingsClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{
		taskpad.showListMenu2();
	}
}
