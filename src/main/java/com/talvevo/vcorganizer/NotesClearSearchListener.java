/*
 * Clears the notes search. It always leaves search mode, and only when the box is not already
 * empty does it clear the box and schedule a new search.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotesClearSearchListener implements View.OnClickListener {
	final TitlesFragmentNotes notes;

	NotesClearSearchListener(TitlesFragmentNotes notes) {
		super();
		this.notes = notes;
	}

	@Override
	public void onClick(View view) {
		notes.setSearchMode(false, false);

		try {
			String text = "";
			int compareResult = text.compareTo(notes.searchEdit.getText().toString());
			if (compareResult != 0) {
				notes.searchEdit.setText(text);
				notes.scheduleSearch();
			}
		} catch (Exception e) {

		}
	}
}
