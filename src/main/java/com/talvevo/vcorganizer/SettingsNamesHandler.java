/*
 * Takes the string list under key "name" from each message and hands it to
 * VCSettings.selectGoogleRestore on the handler's thread. A missing key passes null.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

class SettingsNamesHandler extends Handler {
	final VCSettings settings;
	SettingsNamesHandler(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void handleMessage(Message msg)
	{
		Bundle b1 = msg.getData();
	      ArrayList<String> names = b1.getStringArrayList("name");
          settings.selectGoogleRestore(names);
	}
}
