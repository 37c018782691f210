/*
 * Passes every click to VCSettings.selectSnoozeInterval on the settings screen this listener
 * holds.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SnoozeIntervalClickListener implements View.OnClickListener {
	final VCSettings settings;
	SnoozeIntervalClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		settings.selectSnoozeInterval();
	}
}
