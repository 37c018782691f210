package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * Base of the organizer's screens. Each screen closes when the "home" broadcast of a header menu's
 * go-home item arrives, unless homeMenuHidden is set.
 */
public class VCOBaseActivity extends Activity {

	boolean homeMenuHidden = false;
	private ActivityFinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishReceiver = new ActivityFinishReceiver(this);
		IntentFilter filter = IntentFilter.create("home", "content://vcohome");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(finishReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception ex) {
			Logger.log("unregisterReceiver Error:" + ex.getMessage());
		}
		super.onDestroy();
	}
}
