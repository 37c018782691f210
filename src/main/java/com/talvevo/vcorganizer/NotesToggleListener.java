/*
 * Click handler that inverts the notes star highlight from starSelected and restarts loading.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotesToggleListener implements View.OnClickListener {
	final TitlesFragmentNotes notes;

	NotesToggleListener(TitlesFragmentNotes notes) {
		super();
		this.notes = notes;
	}

	@Override
	public void onClick(View view) {
		notes.setStarHighlight(!notes.starSelected);
		notes.startLoadThread(true);
	}
}
