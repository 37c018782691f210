/*
 * Forwards state-change broadcasts to MainService: it reports the old and new state, defaulting to
 * 0 when missing, then starts the service with the same intent retargeted to MainService.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StateChangeReceiver extends BroadcastReceiver
{
	final MainService service;
	
	StateChangeReceiver(MainService service)
	{
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Making the intent explicit here is what lets startService deliver it to MainService.
		intent.setClass(service, MainService.class);
		
		service.onStateChanged(intent.getIntExtra("old_state", 0), intent.getIntExtra("new_state", 0));
		
		service.startService(intent);
	}
}
