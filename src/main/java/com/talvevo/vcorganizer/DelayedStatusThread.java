/*
 * Drives a two-step check-box update through the handler. It sends action 0 first, which swaps the
 * tick image, then waits 200 ms and sends action 1, which stores the status and reloads, so the
 * new image can show before the slower work runs.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class DelayedStatusThread extends Thread {

    final TitlesFragmentTasks tasks;
    Handler handler;
    
    DelayedStatusThread(TitlesFragmentTasks titlesfragmenttasks, Handler handler1) {
        super();
        tasks = titlesfragmenttasks;
        handler = handler1;
    }

	@Override
	public void run() {

		final Message message = handler.obtainMessage();
		final Bundle bundle = new Bundle();
		bundle.putInt("action", 0);
		message.setData(bundle);
		handler.sendMessage(message);

		// An interrupt only cuts the pause short, and action 1 is still sent.
		try {
			sleep(200);
		} catch (InterruptedException e) {
		}

		Message message1 = handler.obtainMessage();
		Bundle bundle1 = new Bundle();
		bundle1.putInt("action", 1);
		message1.setData(bundle1);
		handler.sendMessage(message1);
	}
}
