/*
 * Add button listener. In link-select mode it returns the selected tasks with -1; otherwise it
 * opens a new task detail screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadAddClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadAddClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{
		try
		{
			
			if (taskpad.selectLink)
			{
				taskpad.returnSelectedTasks(-1);
			}
			else
			{
				taskpad.openNewTaskDetail();
			}
		}
		catch (Exception e) {}
	}
}
