/*
 * Background thread that drives a list fill by posting messages to a handler. It first asks for
 * the hourglass (action 31) and waits 50 ms. Then, unless aborted is set, it asks for a refill
 * (action 33) that carries the rebuild flag.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/** Anonymous Thread subclass that fills data in background. */
class NotesFillDataThread extends Thread {

	boolean rebuild = false;
	public volatile boolean aborted = false;
	Handler handler;
	final TitlesFragmentNotes fragment;

	NotesFillDataThread(TitlesFragmentNotes f, Handler h, boolean rebuild) {
		this.fragment = f;
		this.rebuild = rebuild;
		handler = h;
	}

	@Override
	public void run() {

		try {
			Logger.log("fillDataThread run");
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("action", 31);
			msg.setData(b);
			handler.sendMessage(msg);

			try {
				sleep(50);
			} catch (InterruptedException ex) {
			}

			if (aborted) {
				Logger.log("fillDataThread Thread is aborted.");
			} else {
				msg = handler.obtainMessage();
				b = new Bundle();
				b.putBoolean("rebuild", rebuild);
				b.putInt("action", 33);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Logger.log("fillDataThread Error:" + e.getMessage());
		}

		// Action 12 is sent after the try block, so the hourglass is hidden even after an abort or
		// a caught error.
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 12);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
