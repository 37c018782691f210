package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listener that consumes Enter and schedules a search only on key down, so one press starts
 * one search; other keys pass through.
 */
class DiarypadKeyListener implements View.OnKeyListener {
	final VCDiarypad diarypad;

	DiarypadKeyListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		Logger.log("keyCode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				diarypad.scheduleSearch(true);
			}
			return true;
		}
		return false;
	}
}
