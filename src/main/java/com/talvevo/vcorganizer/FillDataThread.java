/*
 * Background thread that drives a list fill through the handler, so the fill itself runs on the
 * handler's thread. It posts action 31, pauses about 50 ms, and then posts action 33 with the
 * rebuild flag, unless cancelled was set in the meantime.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class FillDataThread extends Thread {

	boolean rebuild = false;
	final TitlesFragmentContacts contacts;
	/**
	 * Volatile so that a cancel set on another thread is seen after the pause. Once action 33 has
	 * been posted, setting it has no effect.
	 */
	public volatile boolean cancelled = false;
	
	Handler handler;

	FillDataThread(TitlesFragmentContacts contacts,Handler calcHandler, boolean pRebuild) {
		super();
		this.contacts = contacts;
		rebuild=pRebuild;
		handler=calcHandler;
	}

	@Override
	public void run() {
		try {
			Logger.log("fillDataThread run");
			Message msg=handler.obtainMessage();
			Bundle bData= new Bundle();
			// 31: start hourglass
			bData.putInt("action", 31);
			msg.setData(bData);
			handler.sendMessage(msg);
			
			try {
				// An interrupt only cuts the pause short; the cancelled check still decides
				// whether to continue.
				sleep(50);
			} catch (InterruptedException e) {
			}
			
			if(cancelled)
			{
				Logger.log("fillDataThread Thread is aborted.");				
				return;
			}
			
			msg=handler.obtainMessage();
			bData= new Bundle();
			bData.putBoolean("rebuild", rebuild);
			// 33: fill data
			bData.putInt("action", 33);
			msg.setData(bData);
			handler.sendMessage(msg);

		} catch (Exception e) {
			Logger.log("fillDataThread Error:" + e.getMessage());
		}

	}
}
