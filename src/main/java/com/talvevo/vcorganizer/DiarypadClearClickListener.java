/*
 * Hides the diarypad search box. Only when the search text is non-empty does it clear the text and
 * schedule a search; exceptions are ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DiarypadClearClickListener implements View.OnClickListener {
	final VCDiarypad diarypad;

	DiarypadClearClickListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onClick(View v) {
		try {
			diarypad.setSearchVisible(false);
			if ("".compareTo(diarypad.searchText.getText().toString()) != 0) {
				diarypad.searchText.setText("");
				diarypad.scheduleSearch(true);
			}
		} catch (Exception e) {
		}
	}
}
