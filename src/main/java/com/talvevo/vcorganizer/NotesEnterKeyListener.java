/*
 * Treats Enter in the notes search field as a request to refill the list.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

/** Anonymous listener for Enter key in search field. */
class NotesEnterKeyListener implements View.OnKeyListener {

	final TitlesFragmentNotes fragment;

	NotesEnterKeyListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter is consumed on both key down and key up, but only the down event schedules the
		// fill, so each press fills once.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				fragment.scheduleFill(true);
			}
			return true;
		}
		return false;
	}
}
