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
        // Enter searches on key down; returning true consumes it. Other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
        	if (event.getAction() == KeyEvent.ACTION_DOWN)
        		searchpad.scheduleSearch(true, false);
            return true;
        }
		return false;
	}

}
