package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

import java.util.Date;

/**
 * Called by XmppConnectionHolder when a ping gets no answer. Limits how often ping failures can trigger a reconnect attempt.
 */
class PingFailureListener
{
    final XmppConnectionHolder owner;
    
	PingFailureListener(XmppConnectionHolder conHolder)
    {
		this.owner = conHolder;
    }

	public void pingFailed()
    {
	    long ticks= new Date().getTime();
	    long timeSinceLastFailure= ticks - this.owner.lastPingFailureTime;
	    
        // The gap is in milliseconds, since getTime() returns milliseconds. For example,
        // pingIntervalInSec 60 gives a 30000 ms minimum between acted-on failures.
        if (timeSinceLastFailure>this.owner.settings.pingIntervalInSec*500)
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
