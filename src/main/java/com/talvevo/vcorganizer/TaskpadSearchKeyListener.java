/*
 * Key listener for the taskpad search field that turns Enter into a scheduled search.
 */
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
		// Any Enter event is consumed; key down starts a search.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			// This runs for both key down and key up, so one Enter press logs twice.
			Logger.log("Search KEYCODE_ENTER");
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				taskpad.scheduleSearch(true);
			return true;
		}
		// Other keys return false, so the field still handles them, such as typed characters.
		return false;
	}
}
