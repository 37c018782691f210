package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
	final VCContactpad pad;

	EnterKeyListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every Enter event is consumed and schedules a search; other keys pass through.
		if (keyCode != KeyEvent.KEYCODE_ENTER)
			return false;

		pad.scheduleSearch(true);
		return true;
	}
}
