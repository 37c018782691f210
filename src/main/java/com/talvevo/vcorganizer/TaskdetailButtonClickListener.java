/*
 * Click listener that opens the task detail screen's SMS menu via showSmsMenu.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskdetailButtonClickListener implements View.OnClickListener
{
	final VCTaskdetail task;
	TaskdetailButtonClickListener(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onClick(View v) 
	{
		task.showSmsMenu();
	}
}
