/*
 * Opens the web preference screen from a button, started for a result under request code 1001.
 */
package com.talvevo.web2phone.webserver;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
	final WebActivity activity;
	SettingsClickListener(WebActivity activity) {
		this.activity= activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(activity, WebPreferenceActivity.class), 1001);
	}
}
