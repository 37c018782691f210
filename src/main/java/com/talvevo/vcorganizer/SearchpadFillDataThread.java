/*
 * Background thread that drives a two-step refresh through the handler. It posts action 31 and
 * waits about 50 ms. Then, unless aborted was set meanwhile, it posts action 33 with the rebuild
 * flag.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

	class SearchpadFillDataThread extends Thread {
		final VCSearchpad searchpad;
		boolean rebuild=false;
		Handler handler;
		/**
		 * Set from another thread to stop the second message; volatile makes the write visible to
		 * run.
		 */
		public volatile boolean aborted = false;
		SearchpadFillDataThread (VCSearchpad searchpad,final Handler handler, boolean rebuild)
		{
			this.searchpad = searchpad;
			this.rebuild = rebuild;
		     this.handler = handler;
		}
		public void run() {
			try {
	        	Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("action", 31);
				msg.setData(b);
		        handler.sendMessage(msg);
		        try
			    {
		        	// An interrupt only ends the wait early; the abort check still runs after it.
		        	sleep(50);
			    } catch (InterruptedException e1)
			    {

			    }
		        if (aborted)
		        {
		        	
		        	Logger.log("fillDataThread Thread is aborted.");
		        	return;
		        }
		        msg = handler.obtainMessage();
				b = new Bundle();
				b.putBoolean("rebuild", rebuild);
				b.putInt("action", 33);
				msg.setData(b);
		        handler.sendMessage(msg);
	    	} catch (Exception e)
	    	{
	    		Logger.log("fillDataThread Error:" + e.getMessage());
	    	}
		}
	};
