/*
 * In link-selection mode a click returns the selected rows, passing -1L; otherwise it requeries
 * the list cursor. Failures are ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.view.View.OnClickListener;

class DiarypadReturnOrRefreshClickListener implements OnClickListener {
	final VCDiarypad diarypad;

	DiarypadReturnOrRefreshClickListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onClick(View v) {
		try {
			if (diarypad.isSelectLink) {
				diarypad.returnSelectedRows(-1L);
			} else {
				diarypad.listAdapter.requeryCursor();
			}
		} catch (Exception e) {
		}
	}
}
