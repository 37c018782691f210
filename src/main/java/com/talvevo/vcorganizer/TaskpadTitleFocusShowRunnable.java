/*
 * Does what TaskpadTitleFocusRunnable does and also shows the keyboard. Focus is requested first
 * so the keyboard opens on the focused title field.
 */
package com.talvevo.vcorganizer;

class TaskpadTitleFocusShowRunnable implements Runnable
{
	final VCTaskpad taskpad;
	TaskpadTitleFocusShowRunnable(VCTaskpad taskpad)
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
			AppUtils.showKeyboard(taskpad, taskpad.titleEditText);
		}
		catch (Exception eget)
		{
			Logger.log("tv_task_title Get Foucs Error:"+eget.getMessage());
		}
	}
}
