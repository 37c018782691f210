/*
 * Key listener for the taskpad title field that adds a task when Enter goes down.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

class TaskpadTitleKeyListener implements View.OnKeyListener
{
	final VCTaskpad taskpad;
	TaskpadTitleKeyListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				Logger.log("tv_task_title KEYCODE_ENTER");
				taskpad.addTaskFromTitle();
			}
			// Returning false leaves Enter to the field as well, unlike the search key listener,
			// which consumes it.
			return false;
		}
		return false;
	}
}
