/*
 * Edits of the notes search field reach the TitlesFragmentNotes held here through afterTextChanged
 * alone, which calls scheduleSearch.
 */
package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each change of the notes search field restarts the delayed search.
 */
class NotesSearchTextWatcher implements TextWatcher {

	final TitlesFragmentNotes fragment;

	NotesSearchTextWatcher(TitlesFragmentNotes fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A failure in scheduleSearch is only logged, so typing never throws out of this callback.
		try {
			fragment.scheduleSearch();
		} catch (Exception e) {
			Logger.log("NotesSearchTextWatcher Error:" + e.getMessage());
		}
	}
}
