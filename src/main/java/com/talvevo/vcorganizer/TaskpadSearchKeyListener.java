package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

class TaskpadSearchKeyListener implements View.OnKeyListener
{
	final VCTaskpad taskpad;
	TaskpadSearchKeyListener(VCTaskpad taskpad)
	{
		this.taskpad=taskpad;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Any Enter event, key down or key up, starts a search and is consumed.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			Logger.log("Search KEYCODE_ENTER");
			taskpad.scheduleSearch(true);
			return true;
		}
		return false;
	}
}
