/*
 * Leaves search mode. Only when the search box held text does it empty the box and run the search
 * again.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactpadClearSearchClickListener implements View.OnClickListener {
	final VCContactpad pad;

	ContactpadClearSearchClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		try {
			pad.enterSearchMode(false);
			// An empty box skips a search that would change nothing.
			if ("".compareTo(pad.searchInput.getText().toString()) != 0) {
				pad.searchInput.setText("");
				pad.searchNow();
			}
		}
		catch(Exception e) {
		}
	}
}
