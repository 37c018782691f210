/*
 * In link-selection mode the exit button closes the diary pad; otherwise it reloads everything,
 * and any failure is ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.view.View.OnClickListener;

class DiarypadExitClickListener implements OnClickListener {
	final VCDiarypad diarypad;

	DiarypadExitClickListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onClick(View arg0) {
		try {
			if (diarypad.isSelectLink) {
				diarypad.finish();
			} else {
				diarypad.reloadAll();
			}
		} catch (Exception e) {
		}
	}
}
