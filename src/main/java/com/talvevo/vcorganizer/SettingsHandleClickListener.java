/*
 * Passes every click to VCSettings.confirmClearLicense on the settings screen this listener holds.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SettingsHandleClickListener implements View.OnClickListener {
	final VCSettings settings;
	SettingsHandleClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		settings.confirmClearLicense();
	}
}
