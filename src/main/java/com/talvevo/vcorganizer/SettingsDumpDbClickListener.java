/*
 * Click handler that dumps the database to SD storage, but only while logging is enabled.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SettingsDumpDbClickListener implements View.OnClickListener {
	final VCSettings settings;
	SettingsDumpDbClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		if (Logger.isEnabled())
		{
			settings.dumpDbToSd();
		}
	}
}
