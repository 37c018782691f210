package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A changed comment gets its icon codes converted; convertIcons guards its own setText.
 */
class NoteIconTextWatcher implements TextWatcher {
	final EditNote editNote;

	NoteIconTextWatcher(EditNote editNote) {
		this.editNote = editNote;
	}

	public void afterTextChanged(Editable s) {
		editNote.convertIcons();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
