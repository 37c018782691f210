/*
 * Of the three TextWatcher callbacks, only afterTextChanged acts, calling startSearchTimer on the
 * VCNotepad held in owner.
 */
package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each change of the search text restarts the search timer.
 */
class NotepadSearchTextWatcher implements TextWatcher {
	final VCNotepad owner;

	NotepadSearchTextWatcher(VCNotepad owner) {
		this.owner = owner;
	}

	public void afterTextChanged(Editable s) {
		owner.startSearchTimer();
	}

	/**
	 * Left empty, so each edit reaches the owner only once.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
