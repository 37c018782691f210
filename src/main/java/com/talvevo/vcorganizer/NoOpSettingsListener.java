/*
 * Dialog click listener whose onClick body is empty, so a click on its button runs no code here.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoOpSettingsListener implements DialogInterface.OnClickListener {
	final VCSettings settings;
	NoOpSettingsListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(DialogInterface dialog, int which)
	{
			
	}
}
