/*
 * Passes each click to VCSettings.selectLedMode on the settings screen it was built with.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class LedModeClickListener implements View.OnClickListener {
	final VCSettings settings;
	LedModeClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
			settings.selectLedMode();
	}
}
