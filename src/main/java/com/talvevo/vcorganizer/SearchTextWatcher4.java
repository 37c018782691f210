package com.talvevo.vcorganizer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Each change of the search text restarts the delayed search.
 */
class SearchTextWatcher4 implements TextWatcher {
	final VCSearchpad searchpad;

	SearchTextWatcher4(VCSearchpad searchpad) {
		this.searchpad = searchpad;
	}

	public void afterTextChanged(Editable s) {
		searchpad.restartSearch();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
