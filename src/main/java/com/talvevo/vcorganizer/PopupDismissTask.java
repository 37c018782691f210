/*
 * Timer task for the search suggestions popup. While the popup is showing and force is false, it
 * only refreshes; otherwise it sends handler action 4 and cancels the search timer.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class PopupDismissTask extends TimerTask {

	Handler handler;
	boolean force;
	final VCTaskpad taskpad;

	PopupDismissTask(VCTaskpad taskpad, Handler h, boolean force) {
		super();
		this.handler = h;
		this.force = force;
		this.taskpad = taskpad;
	}

	public void run() {
		try {
			// An exception here, such as a null search view, falls through to the dismiss path.
			if (taskpad.searchTextView.isPopupShowing() && !force) {
				taskpad.refreshNow();
				return;
			}
		} catch (Exception err) {
		}

		Message msg = handler.obtainMessage();
		Bundle bd = new Bundle();
		bd.putInt("action", 4); // dismiss popup
		msg.setData(bd);
		handler.sendMessage(msg);

		// Cancels the whole search timer, not just this task, so no further scheduled run follows.
		taskpad.searchTimer.cancel();
	}
}
