package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadBackClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	
	TaskpadBackClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View v) 
	{
		try
		{
			// In link-select mode Back closes the screen; otherwise the active adapter leaves multi-select.
			if (taskpad.selectLink)
			{
				taskpad.finish();
			}
			else
			{
				if (taskpad.isGroupedView())
					taskpad.groupAdapter.exitMultiSelect(true);
				else
					taskpad.listAdapter.exitMultiSelect(true);
			}
		}
		catch (Exception e){}
	}
}
