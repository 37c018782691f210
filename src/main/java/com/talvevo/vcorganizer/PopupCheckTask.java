/*
 * Timer task that fires a delayed search. If the suggestion popup is showing and ignoreOpenPopup
 * is false, it restarts the search and stops there. Otherwise it posts action 4 to the handler and
 * cancels the search timer.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class PopupCheckTask extends TimerTask {
	final VCSearchpad searchpad;
	Handler handler;
	/**
	 * When true, an open suggestion popup no longer restarts the search, and action 4 is posted
	 * anyway.
	 */
	boolean ignoreOpenPopup=false;
	PopupCheckTask(VCSearchpad searchpad,final Handler handler, boolean ignoreOpenPopup)
	{
		this.searchpad = searchpad;
	      this.handler = handler;
	      this.ignoreOpenPopup = ignoreOpenPopup;
	}
	public void run() {
		try
		{
			if (searchpad.searchText.isPopupShowing()&& !this.ignoreOpenPopup)
			{
				searchpad.restartSearch();
				return;
			}
		} catch (Exception e2)
		{
			
		}
		Message msg1 = handler.obtainMessage();
		Bundle b1 = new Bundle();
		b1.putInt("action", 4);
		msg1.setData(b1);
        handler.sendMessage(msg1);
        // Timer.cancel drops every task still scheduled on searchTimer, so no later run of this or
        // another task fires.
        searchpad.searchTimer.cancel();
		}
}
