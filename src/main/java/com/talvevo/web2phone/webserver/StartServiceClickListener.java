/*
 * Toggles the HTTP service from a button: if the stored state says it is started, the activity
 * stops the server; otherwise the service is started, the state is saved, and the button and info
 * view are refreshed.
 */
package com.talvevo.web2phone.webserver;

import android.content.Intent;
import android.view.View;

class StartServiceClickListener implements View.OnClickListener {
	final WebActivity activity;
	StartServiceClickListener(WebActivity activity) {
		this.activity= activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent i=new Intent(activity, HTTPService.class);
		if(ServiceStateStore.isServiceStarted(activity)) {
			activity.stopServer();
		}
		else {
			activity.isWifiConnected(true);
			WebLog.info("Starting service..");
			
			// reset service status
			WebUtils.serviceStatus = 0;
			activity.startService(i);
			ServiceStateStore.setServiceStarted(activity, true);
			activity.updateStartButton(true);
			activity.updateInfo(true);
		}
	}
}
