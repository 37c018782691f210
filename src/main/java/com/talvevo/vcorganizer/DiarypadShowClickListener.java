package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Click listener that toggles the diarypad's view mode.
 */
class DiarypadShowClickListener implements View.OnClickListener {
	final VCDiarypad diarypad;

	DiarypadShowClickListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onClick(View v) {
		diarypad.toggleViewMode();
	}
}
