/*
 * Only afterTextChanged does work, and it calls restartSearch with no catch around it.
 */
package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each change of the search text restarts the delayed search.
 */
class SearchpadSearchTextWatcher implements TextWatcher {
	final VCSearchpad searchpad;

	SearchpadSearchTextWatcher(VCSearchpad searchpad) {
		this.searchpad = searchpad;
	}

	public void afterTextChanged(Editable s) {
		searchpad.restartSearch();
	}

	/**
	 * The before and during callbacks are empty, so only the finished edit triggers a search.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
