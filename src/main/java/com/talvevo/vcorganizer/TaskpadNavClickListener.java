package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadNavClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadNavClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{
		try
		{
			// Navigation goes to whichever adapter backs the current view mode.
			if (taskpad.isGroupedView())
				taskpad.groupAdapter.showCategoryPicker();
			else
				taskpad.listAdapter.selectCategories();
		}
		catch (Exception e)
		{
		}
	}
}
