package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

import org.jivesoftware.smack.ConnectionListener;

/**
 * Receives connection events from the connection held by XmppConnectionHolder. Closing and errors
 * are passed to the holder. Any reconnection callback throws, so automatic reconnection cannot run
 * unnoticed alongside the holder's own.
 */
class ConnectionStatusListener implements ConnectionListener
{
	final XmppConnectionHolder owner;
	
	ConnectionStatusListener(XmppConnectionHolder conHolder)
	{
		this.owner = conHolder;
	}
	
    @Override
	public void connectionClosed()
    {
		Logger.log("ConnectionListener: connectionClosed() called - connection was shutdown by foreign host or by us");
		
        // Passes the holder's current connection along with the close event.
        owner.handleConnectionClosed(this.owner.getConnection());
	}

    @Override
	public void connectionClosedOnError(Exception e)
    {
		Logger.log("xmpp disconnected due to error: " + e.getMessage());
        
    	owner.handleConnectionError();
	}
    
    @Override
	public void reconnectingIn(int seconds)
    {
    	//should never be called because we handle our own re-connect. 
    	//Failing the assertion means ReconnectionManager is running.
    	throw new IllegalStateException("Reconnection Manager is running");
    }

    @Override
	public void reconnectionFailed(Exception e)
    {
    	//should never be called because we handle our own re-connect. 
    	//Failing the assertion means ReconnectionManager is running.
    	throw new IllegalStateException("Reconnection Manager is running");
    }

    @Override
	public void reconnectionSuccessful()
    {
    	//should never be called because we handle our own re-connect. 
    	//Failing the assertion means ReconnectionManager is running.
    	throw new IllegalStateException("Reconnection Manager is running");
    }
}
