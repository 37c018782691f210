/*
 * Only afterTextChanged does anything: it calls scheduleQuery with false and logs any exception
 * instead of letting it escape the edit.
 */
package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each change of the contacts search field restarts the delayed query.
 */
class SearchTextChangeListener implements TextWatcher {

	final TitlesFragmentContacts contacts;

	SearchTextChangeListener(TitlesFragmentContacts contacts) {
		this.contacts = contacts;
	}

	/**
	 * This callback and onTextChanged are empty, so a change counts only once the edit is applied.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {
			contacts.scheduleQuery(false);
		} catch (Exception e) {
			Logger.log("SearchTextChangeListener Error:" + e.getMessage());
		}
	}
}
