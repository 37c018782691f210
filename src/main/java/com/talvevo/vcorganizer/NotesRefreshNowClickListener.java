/*
 * A click on the refresh button calls refreshNow on the notes fragment, with no error handling
 * around it.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener that refreshes the notes. */
class NotesRefreshNowClickListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesRefreshNowClickListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		fragment.refreshNow();
	}
}
