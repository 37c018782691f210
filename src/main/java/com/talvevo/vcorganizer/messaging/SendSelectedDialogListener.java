/*
 * Dialog handler that collects the buddies chosen in a BuddySelectAdapter and sends them all the
 * item identified by kind and itemId, with the stored flags.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Copies the values of group.buddyMap into a list in map order and sends the item to them.
 */
final class SendSelectedDialogListener implements DialogInterface.OnClickListener
{
	    final BuddySelectAdapter group;
	    final ContactDatabase store;
            final int kind;
            final int flags;
            final long itemId;

            SendSelectedDialogListener(BuddySelectAdapter group, ContactDatabase store, int kind, int flags, long itemId)
             {
		this.group = group;
                this.store = store;
                this.kind = kind;
                this.flags = flags;
                this.itemId = itemId;
	     }
	   @Override
	   public void onClick(DialogInterface dialog, int id) 
	   {
	     try
	     {
	         // The map is read at click time, so buddies selected after the dialog was built are
	         // included. An empty map still calls sendItemToBuddies, with an empty list.
	         ArrayList list = new ArrayList();
	         Iterator<Map.Entry<String, Buddy>> xmppIter = group.buddyMap.entrySet().iterator();
			 while(xmppIter.hasNext())
			 {	  
			   Map.Entry xmppPairs = xmppIter.next();
			   list.add(xmppPairs.getValue());
		 	  }
			Logger.log("Selected Users Count:" + list.size());

			MessageHelper.sendItemToBuddies(store, list, kind, flags, itemId);
	     }
              
	     catch (Exception error)
	     {
	      // Errors from reading the map or from sending are only logged, and the button id is
	      // never consulted.
	      Logger.log("Send to Friend Error:" + error.getMessage());
	     }
	   }
}
