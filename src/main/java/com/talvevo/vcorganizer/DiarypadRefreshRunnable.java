/*
 * Runnable whose only work is hiding the diary pad's group hint.
 */
package com.talvevo.vcorganizer;

final class DiarypadRefreshRunnable implements Runnable {
	final VCDiarypad diarypad;

	DiarypadRefreshRunnable(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	public void run() {
		diarypad.hideGroupHint();
	}
}
