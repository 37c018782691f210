/*
 * Click listener that calls addLinks on the task detail screen; the clicked view is ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskdetailOpenClickListener implements View.OnClickListener
{
	final VCTaskdetail task;
	TaskdetailOpenClickListener(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onClick(View v) 
	{
		task.addLinks();
	}
}
