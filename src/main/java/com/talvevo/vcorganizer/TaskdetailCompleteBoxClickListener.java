/*
 * Forwards a tap on the completion box to the task screen's toggleCompleteStatus.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Toggles completion like TaskdetailActionClickListener; exceptions are swallowed.
 */
class TaskdetailCompleteBoxClickListener implements View.OnClickListener
{
	final VCTaskdetail task;
	TaskdetailCompleteBoxClickListener(VCTaskdetail task)
	{
		this.task=task;
	}
	
	
	
	@Override
	public void onClick(View v)
	{
		// The tapped view is never read, and a failed toggle leaves no log entry.
		try
		{
			task.toggleCompleteStatus();
		}
		catch (Exception e)
		{
		}
	}
}
