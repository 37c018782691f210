/*
 * Passes every click to VCSettings.selectVibrateMode on the settings screen this listener holds.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class VibrateModeClickListener implements View.OnClickListener {
	final VCSettings settings;
	VibrateModeClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		settings.selectVibrateMode();
	}
}
