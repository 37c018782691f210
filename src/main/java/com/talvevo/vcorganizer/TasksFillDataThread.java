/*
 * Requests a task view refresh through the handler. It sends action 31 to show progress, pauses 50
 * ms, then sends action 33 with the rebuild flag, and finally sends action 12 in every case.
 * Setting aborted from another thread before the pause ends suppresses only the 33 message.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class TasksFillDataThread extends Thread {
	final TitlesFragmentTasks tasks;
	boolean rebuild = false;
	/**
	 * Volatile, so a write from the UI thread is seen by run after the sleep.
	 */
	public volatile boolean aborted = false;
	Handler handler;

	TasksFillDataThread(TitlesFragmentTasks tasks1, Handler handler1,
			boolean flag) {
		super();
		tasks = tasks1;
		rebuild = flag;
		handler = handler1;
	}

	@Override
	public void run() {

		try {
			Logger.log("fillDataThread run");
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("action", 31);
			message.setData(bundle);
			handler.sendMessage(message);
			try {
				sleep(50);
			} catch (InterruptedException e) {
			}
			if (aborted) {
				Logger.log("fillDataThread Thread is aborted.");
			} else {
				Message message1 = handler.obtainMessage();
				Bundle bundle1 = new Bundle();
				bundle1.putBoolean("rebuild", rebuild);
				bundle1.putInt("action", 33);
				message1.setData(bundle1);
				handler.sendMessage(message1);
			}
		} catch (Exception e) {
			Logger.log((new StringBuilder()).append("fillDataThread Error:")
					.append(e.getMessage()).toString());
		}

		// Sent even after an abort or an error, so the handler's case 12 still hides the progress
		// that action 31 started.
		Message message2 = handler.obtainMessage();
		Bundle bundle2 = new Bundle();
		bundle2.putInt("action", 12);
		message2.setData(bundle2);
		handler.sendMessage(message2);

	}
}
