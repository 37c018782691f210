package com.talvevo.vcorganizer;

import android.view.View;

class FinishSettingsClickListener implements View.OnClickListener {
	final VCSettings settings;
	FinishSettingsClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		// finish() only schedules closing, so applySlideTransition still runs here.
		settings.finish();
		settings.applySlideTransition();
	}

}
