package com.talvevo.vcorganizer;

class DiarypadMenuItemListener implements OnItemActionListener {
	final VCDiarypad diarypad;

	DiarypadMenuItemListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onItemSelected(int position) {
	}

	/**
	 * The header bar reports the chosen menu item as the end of the range. Insert is ignored while
	 * picking a link.
	 */
	public void onItemRangeSelected(int start, int end) {
		if (end == 1 && diarypad.isSelectLink)
			return;
		diarypad.handleMenuItem(end);
	}
}
