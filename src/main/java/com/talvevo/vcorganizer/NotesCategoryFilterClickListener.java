/*
 * A click asks the notes fragment to open its filter screen. No exception handling surrounds the
 * call.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener that opens the filter screen. */
class NotesCategoryFilterClickListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesCategoryFilterClickListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		fragment.openFilterScreen();
	}
}
