package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the read-only note body; changes need no action on this pane.
 */
class ContentNoteTextWatcher implements TextWatcher {
	final ContentNote note;

	ContentNoteTextWatcher(ContentNote note) {
		this.note = note;
	}

	public void afterTextChanged(Editable s) {
		// The body is shown read-only here; edits happen in VCNotedetail.
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
