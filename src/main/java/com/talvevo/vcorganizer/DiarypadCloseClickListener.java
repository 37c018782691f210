package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Click listener that finishes the diarypad activity and then applies its slide transition.
 */
class DiarypadCloseClickListener implements View.OnClickListener {
	final VCDiarypad diarypad;

	DiarypadCloseClickListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onClick(View v) {
		diarypad.finish();
		diarypad.applySlideTransition();
	}
}
