/*
 * Opens folder selection for the events category by calling VCSettings.selectFolder with the key
 * "events".
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsFilterClickListener implements View.OnClickListener {
	final VCSettings settings;
	EventsFilterClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		settings.selectFolder( "events");
	}

}
