/*
 * Click listener that passes the task's description and subject, with the tag "tasks", to
 * AppUtils.shareText.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShareTaskClickListener implements View.OnClickListener
{
	final VCTaskdetail task;
	ShareTaskClickListener(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void onClick(View v) 
	{
		AppUtils.shareText(task, task.descriptionText, task.taskItem.subject,"tasks", null);
	}
	
}
