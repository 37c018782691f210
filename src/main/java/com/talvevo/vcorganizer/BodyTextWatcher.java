package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Typing in the body marks the note modified; loading a note clears the flag afterwards.
 */
class BodyTextWatcher implements TextWatcher {
	final VCNotedetail notedetail;

	BodyTextWatcher(VCNotedetail notedetail) {
		this.notedetail = notedetail;
	}

	public void afterTextChanged(Editable s) {
		notedetail.modified = true;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
