/*
 * On its own thread, writes status 4 for the contact and its attachment buffer to the database. It
 * then sends action 15, which ContactdetailMessageHandler treats as the end of the save.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SaveContactThread extends Thread {
	final VCContactdetail detail;
	Handler handler = null;

	SaveContactThread(VCContactdetail contactdetail, Handler handler2) {
		detail = contactdetail;
		handler = handler2;
	}

	public void run() {
		detail.database.setItemStatus(4, detail.rowId, detail.attachmentBuffer, true);
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 15);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
