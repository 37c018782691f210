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
		// Every Enter event is consumed; only key down schedules a search. Other keys pass through.
		if (keyCode != KeyEvent.KEYCODE_ENTER)
			return false;

		if (event.getAction() == KeyEvent.ACTION_DOWN)
			pad.scheduleSearch(true);
		return true;
	}
}
