/*
 * A click opens the category picker of the adapter that matches the fragment's current mode, tree
 * or list. Any exception is swallowed without feedback.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for the categorize button. */
class NotesCategorizeListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesCategorizeListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		try {
			if (fragment.isTreeMode())
				fragment.treeAdapter.showCategoryPicker();
			else
				fragment.noteListAdapter.showCategoryPicker();
		} catch (Exception e) {
		}
	}
}
