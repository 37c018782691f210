package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener that opens the sort screen. */
class NotesSortClickListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesSortClickListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		// A click only opens the sort screen. The view is unused.
		fragment.openSortScreen();
	}
}
