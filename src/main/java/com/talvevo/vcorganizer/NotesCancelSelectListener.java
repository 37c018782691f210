package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for the cancel action button. */
class NotesCancelSelectListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesCancelSelectListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		try {
			// Leaves multi-select in the adapter for the current mode. Any exception is ignored.
			if (fragment.isTreeMode())
				fragment.treeAdapter.exitMultiSelect(false);
			else
				fragment.noteListAdapter.exitMultiSelect(false);
		} catch (Exception e) {
		}
	}
}
