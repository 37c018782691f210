package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

import java.util.Date;

import org.jivesoftware.smackx.ping.PingFailedListener;

/**
 * Limits how often ping failures can trigger a reconnect attempt.
 */
class PingFailureListener implements PingFailedListener
{
    final XmppConnectionHolder owner;
    
	PingFailureListener(XmppConnectionHolder conHolder)
    {
		this.owner = conHolder;
    }

	@Override
	public void pingFailed()
    {
	    long ticks= new Date().getTime();
	    long timeSinceLastFailure= ticks - this.owner.lastPingFailureTime;
	    
        // The gap is in milliseconds, since getTime() returns milliseconds. For example,
        // pingInterval 60 gives a 30000 ms minimum between acted-on failures.
        if (timeSinceLastFailure>this.owner.settings.pingInterval*500)
        {
            Logger.log("PingManager reported failed ping, calling maybeStartReconnect()");
            
            this.owner.maybeStartReconnect();
            
            // Only failures that are acted on move the timestamp, so skipped reports do not push
            // the window forward.
            this.owner.lastPingFailureTime=ticks;
        }
        else
        {
            Logger.log("Ping failure reported too early. Skipping this occurrence.");
        }
    }
}
