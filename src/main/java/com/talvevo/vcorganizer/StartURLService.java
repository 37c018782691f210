/*
 * Opens the URL passed in the "URL" extra and then stops itself. URLs that AppUtils.isAppUrl
 * accepts go to AppUtils.openAppUrl; any other URL is sent to whatever activity handles
 * ACTION_VIEW.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

public class StartURLService extends Service {
	
	Context context;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
	}

	@Override
	public void onDestroy() {
		Logger.log("StartURLService Servcie OnDestory");
	}


	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		

		try {
			Bundle b = intent.getExtras();
			String strUrl = b.getString("URL");
			Logger.log("StartURLService onStart strUrl:" + strUrl);	
				
			if (AppUtils.isAppUrl(strUrl)) {				
				AppUtils.openAppUrl(context,strUrl);				
			}else{
				Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(strUrl));
            	// NEW_TASK is needed because this starts an activity from a service context rather
            	// than an activity.
            	webIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            	context.startActivity(webIntent);
			}
		} catch (Exception e) {
			// Failures such as missing extras or no activity for the URI are only logged; stopSelf
			// still runs afterward.
			Logger.log("StartURLService onStart Error:" + e.getMessage());
		}
		
		stopSelf();
	}

}
