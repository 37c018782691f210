/*
 * Click listener that opens the diary pad's calendar, whatever view was tapped.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.view.View.OnClickListener;

class DiarypadOpenCalendarClickListener implements OnClickListener {
	final VCDiarypad diarypad;

	DiarypadOpenCalendarClickListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onClick(View v) {
		diarypad.openCalendar();
	}
}
