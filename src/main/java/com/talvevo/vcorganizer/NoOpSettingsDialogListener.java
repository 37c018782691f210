/*
 * Dialog click listener with an empty onClick, so a click on its button runs no code in this
 * class.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoOpSettingsDialogListener implements DialogInterface.OnClickListener {
	final VCSettings settings;
	NoOpSettingsDialogListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(DialogInterface dialog, int which)
	{
			
	}
}
