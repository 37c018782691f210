/*
 * Reacts to edits on the web preference screen: it logs each change with the password masked,
 * refreshes the cached password in WebUtils at once, and on an SSL toggle shows a dialog asking
 * for a server restart.
 */
package com.talvevo.web2phone.webserver;

import android.preference.Preference;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.R;

class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final WebPreferenceActivity activity;
	PreferenceChangeListener(WebPreferenceActivity activity) {
		this.activity= activity;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		WebLog.info("Preference Change: " + preference.getKey() + ", " + ("prefPasswordPort".equals(preference.getKey()) ? "***" : newValue.toString()));
		
		try {
			if(preference.getKey().compareTo("prefPasswordPort")==0) {
				// Overwriting the static cache means checkAuthentication uses the new password on
				// the next request without rereading preferences.
				WebUtils.password= newValue.toString();
				if(WebUtils.password==null) WebUtils.password="";
				WebLog.info("Preference password updated.");
			}
			
			if(preference.getKey().compareTo("pref_ssl_key")==0) {
				String msg = "";
				if(Boolean.parseBoolean(newValue.toString())) {
					msg = activity.getString(R.string.pref_ssl_warning) + "\n" + activity.getString(R.string.restart_server_ssl);
					AppUtils.showMessageDialog(activity, activity.getString(R.string.app_name), msg); 
				}
				else {
					msg = activity.getString(R.string.restart_server_non_ssl);
					AppUtils.showMessageDialog(activity, activity.getString(R.string.app_name), msg); 
				}
			}
			
		} catch (Exception ex) {
			WebLog.info("Preference Change Error:" + ex.getMessage());
		}
		
		// Returning true lets the preference be saved even when the handling above threw.
		return true;
	}
}
