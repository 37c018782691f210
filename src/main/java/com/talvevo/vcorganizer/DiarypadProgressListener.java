package com.talvevo.vcorganizer;

class DiarypadProgressListener implements EditNoteValueCallback {
	final VCDiarypad diarypad;

	DiarypadProgressListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onItemSelected(int position) {
	}

	/**
	 * Only the end of a selected range moves the lyric position. Single selections are ignored.
	 */
	public void onItemRangeSelected(int start, int end) {
		diarypad.updateLyricPosition(end);
	}
}
