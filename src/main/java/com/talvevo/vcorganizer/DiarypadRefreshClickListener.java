/*
 * A click calls the diary pad's onInsertSelected and passes nothing from the view.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.view.View.OnClickListener;

class DiarypadRefreshClickListener implements OnClickListener {
	final VCDiarypad diarypad;

	DiarypadRefreshClickListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onClick(View v) {
		diarypad.onInsertSelected();
	}
}
