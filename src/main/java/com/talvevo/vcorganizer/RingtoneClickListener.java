package com.talvevo.vcorganizer;

import android.view.View;

class RingtoneClickListener implements View.OnClickListener {
	final VCSettings settings;
	RingtoneClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		// Delegates to pickRingtone; nothing is saved here.
		settings.pickRingtone();
	}
}
