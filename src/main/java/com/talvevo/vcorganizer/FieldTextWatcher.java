package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the contact as modified and copies the edited field into the contact data.
 */
class FieldTextWatcher implements TextWatcher {
	final ContactEdit editor;

	FieldTextWatcher(ContactEdit editor) {
		this.editor = editor;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		editor.modified = true;
		editor.onFieldTextChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
