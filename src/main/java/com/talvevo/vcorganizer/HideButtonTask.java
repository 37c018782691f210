/*
 * Timer task that sends action 9 so the contactpad handler hides the log button layout, then
 * cancels buttonTimer so no further run follows. Failures are logged.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class HideButtonTask extends TimerTask {
	final VCContactpad contactpad;
	Handler handler;

	HideButtonTask(VCContactpad contactpad, Handler handler) {
		this.contactpad = contactpad;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			Message msg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("action", 9);
			msg.setData(bundle);
			handler.sendMessage(msg);

			contactpad.buttonTimer.cancel();
		} catch (Exception e) {
			Logger.log("ToHideButton Thread Error:" + e.getMessage());
		}

	}
}
