/*
 * Click listener that adds a task from the taskpad's title field, the same call
 * TaskpadTitleKeyListener makes on Enter.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadTitleClickListener implements View.OnClickListener
{
	final VCTaskpad taskpad;
	TaskpadTitleClickListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public void onClick(View arg0)
	{
		taskpad.addTaskFromTitle();
	}
}
