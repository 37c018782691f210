/*
 * Keeps one process-wide manager that announces this client as available over XMPP. register hooks
 * a PresenceConnectionCallback into the connection holder; on each connection that callback stores
 * the connection here and calls setStatus(true). The status text comes from the status_available
 * resource and is read once, on the first getInstance call.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;

import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.Logger;

import org.jivesoftware.smack.packet.Presence;

public class XmppPresenceManager
{
	private static XmppPresenceManager instance= null;
	private static String status= "";
	private final XmppBuddies database;
	
	org.jivesoftware.smack.XMPPConnection connection;
	
	private XmppPresenceManager(Context context)
    {
		this.database= XmppBuddies.getInstance(context);
    }
	
	/**
	 * Only the first call's context is used; contexts passed later are ignored.
	 */
	public static XmppPresenceManager getInstance(Context context)
    {
	    if (XmppPresenceManager.instance==null)
	    {
	    	XmppPresenceManager.instance= new XmppPresenceManager(context);
	    	
	    	status= context.getString(R.string.status_available);
	    }
	    
	    return XmppPresenceManager.instance;
    }
	
	/**
	 * Sends only when XmppBuddies has pending requests or force is true, and only over a connected
	 * connection; returns whether the presence was sent.
	 */
	boolean setStatus(boolean force)
    {
	    boolean canSend= this.database.hasPendingRequests()||force;
	    
	    if (!canSend) return false;
	    
	    boolean hasConnection= this.connection!=null&&this.connection.isConnected();
	    
	    if (!hasConnection) return false;
	    
    	Logger.log("XmppPresenceStatus setStatus:"+status);
    	
		Presence presence= new Presence(Presence.Type.available);
		presence.setStatus(status);
		presence.setPriority(24);
		Presence.Mode type= Presence.Mode.available;        
        presence.setMode(type);
        // Buddies read MSG_VC "1" as "this buddy runs the organizer" (XmppBuddies.presenceChanged).
        presence.setProperty("MSG_VC", "1");
        this.connection.sendPacket(presence);
        
        return true;
    }
	
	public void register(XmppConnectionHolder connHolder)
    {
		//register connsection listener so we can update our status when a connection is established

		connHolder.addConnectionCallback(new PresenceConnectionCallback(this));
	}
}
