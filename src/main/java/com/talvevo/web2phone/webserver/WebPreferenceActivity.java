/*
 * Settings screen for the web server that puts one shared change listener on four preferences from
 * the preference_web XML.
 */
package com.talvevo.web2phone.webserver;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.talvevo.vcorganizer.R;

public class WebPreferenceActivity extends PreferenceActivity 
{
	private Preference.OnPreferenceChangeListener changeListener = new PreferenceChangeListener(this);
	private void bindPreference(String key, Preference.OnPreferenceChangeListener listener) 
	{
		Preference preference = findPreference(key);
		// The changeListener field is used, not the argument. findPreference returns null for a
		// key missing from the XML, so this line would then throw.
		preference.setOnPreferenceChangeListener(changeListener);
	}

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setTitle("Settings");
		
		// Must come before the bindPreference calls, which look up preferences loaded from this
		// resource.
		addPreferencesFromResource(R.xml.preference_web);
		
		bindPreference("pref_ssl_key", changeListener);
		bindPreference("prefDirectotyListing", changeListener);
		bindPreference("prefDirectory", changeListener);
		bindPreference("prefPasswordPort", changeListener);
	}
}
