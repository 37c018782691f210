/*
 * Clears the row selection in the adapter now in use: the tree adapter in tree mode, otherwise the
 * flat note list adapter. Any exception is swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for clear-selection action button. */
class NotesClearSelectionListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesClearSelectionListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		try {
			if (fragment.isTreeMode())
				fragment.treeAdapter.clearSelection();
			else
				fragment.noteListAdapter.clearSelection();
		} catch (Exception e) {
		}
	}
}
