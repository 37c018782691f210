/*
 * On each established connection, hands the connection to XmppPresenceManager and forces a
 * presence broadcast.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

class PresenceConnectionCallback extends ConnectionCallback 
{
	final XmppPresenceManager owner;
	
    PresenceConnectionCallback(XmppPresenceManager manager)
    {
		this.owner= manager;
    }

	@Override
	public void onConnected(org.jivesoftware.smack.XMPPConnection connection)
    {
		Logger.log("XmppPresenceStatus newConnection");
		
	    // Stored first because setStatus checks this field for a live connection.
	    this.owner.connection= connection;
	    
	    owner.setStatus(true);
    }
}
