package com.talvevo.vcorganizer;

import android.view.View;

class DiarypadToggleClickListener implements View.OnClickListener {
	final VCDiarypad diarypad;

	DiarypadToggleClickListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onClick(View v) {
		try {
			// In link selection the list is rebuilt and redrawn; otherwise it is only redrawn.
			if (diarypad.isSelectLink) {
				diarypad.listAdapter.requeryCursor();
				diarypad.listAdapter.notifyDataSetChanged();
			} else {
				diarypad.listAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}
}
