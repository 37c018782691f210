/*
 * Click listener that toggles the task's complete status and swallows any exception the toggle
 * throws.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskdetailActionClickListener implements View.OnClickListener
{
	final VCTaskdetail task;
	TaskdetailActionClickListener(VCTaskdetail task)
	{
		this.task=task;
	}
	
	
	
	@Override
	public void onClick(View v)
	{
		try
		{
			task.toggleCompleteStatus();
		}
		catch (Exception e)
		{
		}
	}

}
