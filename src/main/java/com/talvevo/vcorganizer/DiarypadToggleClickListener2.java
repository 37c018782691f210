package com.talvevo.vcorganizer;

import android.view.View;
import android.view.View.OnClickListener;

class DiarypadToggleClickListener2 implements OnClickListener {
	final VCDiarypad diarypad;

	DiarypadToggleClickListener2(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	/**
	 * Only opens the calendar; no state is toggled here.
	 */
	public void onClick(View v) {
		diarypad.openCalendar();
	}
}
