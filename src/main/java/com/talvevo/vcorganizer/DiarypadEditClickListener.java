/*
 * Click listener that runs a search when searchState is 1 and otherwise shows the search box;
 * exceptions are ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DiarypadEditClickListener implements View.OnClickListener {
	final VCDiarypad diarypad;

	DiarypadEditClickListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onClick(View v) {
		try {
			if (diarypad.searchState == 1) {
				diarypad.scheduleSearch(true);
			} else {
				diarypad.setSearchVisible(true);
			}
		} catch (Exception e) {
		}
	}
}
