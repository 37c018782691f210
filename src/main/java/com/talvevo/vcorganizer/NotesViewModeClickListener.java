package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener that toggles the view mode. */
class NotesViewModeClickListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesViewModeClickListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		// A click only toggles the view mode. Nothing is shared here.
		fragment.toggleViewMode();
	}
}
