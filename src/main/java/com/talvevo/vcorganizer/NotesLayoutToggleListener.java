/*
 * Flips the stored notes grid setting and then reloads the list with a rebuild. The toggle icon is
 * set to list in grid mode and to grid in list mode.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for the view toggle icon. */
class NotesLayoutToggleListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesLayoutToggleListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		AppSettings.setGridMode(fragment.noteDb, !AppSettings.isNotesGridMode(fragment.noteDb));
		// The setting is read back after writing it, so the icon follows the value that was
		// stored.
		if (AppSettings.isNotesGridMode(fragment.noteDb)) {
			fragment.viewToggleIcon.setImageResource(R.drawable.list);
		} else {
			fragment.viewToggleIcon.setImageResource(R.drawable.grid);
		}

		fragment.startLoadThread(true);
	}
}
