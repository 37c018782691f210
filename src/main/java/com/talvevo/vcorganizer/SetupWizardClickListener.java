/*
 * Starts the SetupWizard activity for a result with request code 8, so the settings screen's
 * result callback can recognize its return.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;
import android.view.View;

class SetupWizardClickListener implements View.OnClickListener {
	final VCSettings settings;
	SetupWizardClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		Intent myIntent = new Intent(settings,
				SetupWizard.class);
		settings.startActivityForResult(myIntent, 8);
	}
}
