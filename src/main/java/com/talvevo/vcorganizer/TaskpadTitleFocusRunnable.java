/*
 * Runnable that focuses the title field and updates its hint; an error is logged and the remaining
 * step is skipped.
 */
package com.talvevo.vcorganizer;

class TaskpadTitleFocusRunnable implements Runnable
{
	final VCTaskpad taskpad;
	TaskpadTitleFocusRunnable(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}

	@Override
	public void run()
	{
		try
		{
			taskpad.titleEditText.requestFocus();
			taskpad.updateTitleHint();
		}
		catch (Exception eget)
		{
			Logger.log("tv_task_title Get Foucs Error:"+eget.getMessage());
		}
	}
}
