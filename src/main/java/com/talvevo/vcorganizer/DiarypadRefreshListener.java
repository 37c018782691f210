package com.talvevo.vcorganizer;

/**
 * Refresh callback that rebuilds the diarypad's action menu.
 */
class DiarypadRefreshListener implements OnRefreshListener {
	final VCDiarypad diarypad;

	DiarypadRefreshListener(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void onRefresh() {
		diarypad.buildActionMenu();
	}
}
