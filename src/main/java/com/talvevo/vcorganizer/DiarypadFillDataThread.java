/*
 * Drives a two-step refill of the diary pad through its handler. It posts action 31, pauses 50 ms,
 * then posts action 33 with the rebuild flag, unless aborted was set in the meantime.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class DiarypadFillDataThread extends Thread {
	final VCDiarypad diarypad;
	boolean rebuild = false;
	Handler handler;
	/**
	 * Volatile so that a flag set from another thread is seen after the pause; once set, action 33
	 * is not sent.
	 */
	public volatile boolean aborted = false;

	DiarypadFillDataThread(VCDiarypad diarypad, Handler handler, boolean rebuild) {
		this.diarypad = diarypad;
		this.rebuild = rebuild;
		this.handler = handler;
	}

	public void run() {
		try {
			Message m = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("action", 31);
			m.setData(b);
			handler.sendMessage(m);

			try {
				sleep(50);
			} catch (InterruptedException e) {
			}

			if (aborted) {
				Logger.log("fillDataThread Thread is aborted.");
				return;
			}

			m = handler.obtainMessage();
			b = new Bundle();
			b.putBoolean("rebuild", rebuild);
			b.putInt("action", 33);
			m.setData(b);
			handler.sendMessage(m);
		} catch (Exception e) {
			Logger.log("fillDataThread Error:" + e.getMessage());
		}
	}
}
