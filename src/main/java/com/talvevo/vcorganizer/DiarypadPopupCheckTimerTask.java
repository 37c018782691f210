package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class DiarypadPopupCheckTimerTask extends TimerTask {
	final VCDiarypad diarypad;
	boolean ignorePopup;
	Handler handler;

	DiarypadPopupCheckTimerTask(VCDiarypad diarypad, Handler handler,
			boolean ignorePopup) {
		this.diarypad = diarypad;
		this.handler = handler;
		this.ignorePopup = ignorePopup;
	}

	/**
	 * While the search popup shows, the query runs again and the timer keeps running; ignorePopup
	 * forces the finishing path.
	 */
	public void run() {
		try {
			if (diarypad.searchText.isPopupShowing() && !ignorePopup) {
				diarypad.executeDisplayQuery();
				return;
			}
		} catch (Exception e) {

		}

		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 4);
		m.setData(b);
		handler.sendMessage(m);

		// Cancelling after posting stops further ticks.
		diarypad.searchTimer.cancel();
		return;
	}
}
