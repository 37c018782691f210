/*
 * Timer task that ends a search wait by posting action 40, which makes the handler run the search
 * on its own thread. It then cancels the search timer.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class ContactsSearchTimerTask extends TimerTask {
	Handler handler;
	final TitlesFragmentContacts contacts;

	ContactsSearchTimerTask(TitlesFragmentContacts contacts,Handler calcHandler) {
		super();
		this.contacts = contacts;
		handler=calcHandler;
	}

	@Override
	public void run() {
		try {
			// While the search box's dropdown is open, the search is put off by requesting another
			// delayed refresh. An error in this check falls through to searching.
			if(contacts.searchEdit.isPopupShowing())
			{
				contacts.refreshWithDelay();
				return;
			}
		} catch (Exception e) {

		}
		
		Message msg=handler.obtainMessage();
		Bundle bData= new Bundle();
						
		// 40: search finished
		bData.putInt("action", 40);
		msg.setData(bData);
		handler.sendMessage(msg);
		
		contacts.searchTimer.cancel();
	}
}
