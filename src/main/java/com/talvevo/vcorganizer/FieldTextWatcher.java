package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Marks the contact as modified and copies the edited field into the contact data. The field is
 * made the current one first, so typing into a field reached by the keyboard, not a touch, is kept.
 */
class FieldTextWatcher implements TextWatcher {
	final ContactEdit editor;
	final EditText field;

	FieldTextWatcher(ContactEdit editor, EditText field) {
		this.editor = editor;
		this.field = field;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		editor.modified = true;
		editor.currentEdit = field;
		editor.fieldKey = field.getTag().toString();
		editor.onFieldTextChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
