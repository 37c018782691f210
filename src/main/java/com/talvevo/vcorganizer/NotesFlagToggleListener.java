package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for the flag highlight toggle button. */
class NotesFlagToggleListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesFlagToggleListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		// Invert the flag highlight, then reload with rebuild so the list reflects it.
		fragment.setFlagHighlight(!fragment.flagSelected);
		fragment.startLoadThread(true);
	}
}
