/*
 * Handler that runs on the given looper and passes each message's Intent and arg1 to
 * MainService.handleIntent; msg.obj must be an Intent or the cast throws.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler
{
	final MainService service;
	
    public ServiceHandler(MainService service, Looper looper)
    {
        super(looper);
        this.service = service;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        service.handleIntent((Intent) msg.obj, msg.arg1);
    }
}
