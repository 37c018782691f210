/*
 * Starts the UnLicensed activity on each click with a plain intent from the settings screen,
 * without waiting for a result.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;
import android.view.View;

class UnlicensedClickListener implements View.OnClickListener
{
	final VCSettings settings;
	UnlicensedClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	@Override
	public void onClick(View view) {
		Intent myIntent = new Intent(settings,
				UnLicensed.class);
		settings.startActivity(myIntent);
	}
}
