/*
 * Passes every click to VCSettings.openRegister on the settings screen this listener holds.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SettingsActionClickListener implements View.OnClickListener {
	final VCSettings settings;
	SettingsActionClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		settings.openRegister();
	}
}
