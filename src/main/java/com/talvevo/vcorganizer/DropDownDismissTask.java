/*
 * Timer task for the contactpad search box. While the suggestion popup is showing and force is
 * false, it runs the search at once and leaves the timer running. Otherwise it sends action 4 to
 * close the dropdown and cancels searchTimer.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class DropDownDismissTask extends TimerTask {
	final VCContactpad contactpad;
	Handler handler;
	boolean force = false;

	DropDownDismissTask(VCContactpad contactpad, Handler handler, boolean force) {
		this.contactpad = contactpad;
		this.handler = handler;
		this.force = force;
	}

	@Override
	public void run() {
		try {
			if (contactpad.searchInput.isPopupShowing()) {
				if (force == false) {
					contactpad.searchNow();
					return;
				}
			}
		} catch (Exception e) {

		}

		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("action", 4);
		msg.setData(bundle);
		handler.sendMessage(msg);

		contactpad.searchTimer.cancel();

	}

}
