package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for select-all action button. */
class NotesSelectAllListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesSelectAllListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		try {
			// Selects every row in the adapter for the current mode. Any exception is ignored.
			if (fragment.isTreeMode())
				fragment.treeAdapter.exitMultiSelect(false);
			else
				fragment.noteListAdapter.exitMultiSelect(false);
		} catch (Exception e) {
		}
	}
}
