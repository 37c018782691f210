/*
 * Click listener that opens the diarypad's action menu; any exception raised while opening it is
 * swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DiarypadActionClickListener implements View.OnClickListener {
	final VCDiarypad diarypad;

	DiarypadActionClickListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onClick(View v) {
		try {
			AppUtils.openActionMenu(diarypad);

		} catch (Exception ex) {
		}
	}
}
