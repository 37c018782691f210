/*
 * A click reruns the fill when searchMode is already 1; otherwise it switches the fragment into
 * search mode.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for the search action button. */
class NotesSearchClickListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesSearchClickListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		if (fragment.searchMode == 1)
			fragment.scheduleFill(true);
		else
			fragment.setSearchMode(true, true);
	}
}
