/*
 * Handler for the show-password checkbox that switches the field between visible and masked
 * password input. Each mode is combined with TYPE_CLASS_TEXT so the field stays a text field.
 */
package com.talvevo.vcorganizer.messaging;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class PasswordVisibilityListener implements View.OnClickListener {
   
	final Preferences preferences;
	final EditText passwordField;
	
	PasswordVisibilityListener(Preferences preferences, EditText passwordField) {
		this.preferences = preferences;
		this.passwordField = passwordField;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view must be a CheckBox; any other view makes this cast throw, and nothing
		// catches it.
		CheckBox cb = (CheckBox) v;
		if (cb.isChecked()) {
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			
		} else {
			passwordField.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
}
