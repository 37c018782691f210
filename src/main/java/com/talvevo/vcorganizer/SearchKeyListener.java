package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
	final VCSearchpad searchpad;
	SearchKeyListener(VCSearchpad searchpad)
	{
		this.searchpad = searchpad;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Matches Enter for every key event action, not only key down. Returning true consumes it;
        // other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
        	searchpad.scheduleSearch(true, false);
            return true;
        }
		return false;
	}

}
