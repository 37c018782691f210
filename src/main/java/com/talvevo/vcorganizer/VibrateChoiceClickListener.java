/*
 * Saves the chosen vibrate value under reminder_vibrate and updates its description text.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VibrateChoiceClickListener implements DialogInterface.OnClickListener {
	final VCSettings settings;
	/**
	 * Follows the dialog's item order: position which maps to values[which].
	 */
	final String[] values;
	VibrateChoiceClickListener(VCSettings settings, String[] values)
	{
		this.settings = settings;
		this.values = values;
	}
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
			  settings.store.saveSetting("reminder_vibrate", "", values[which]);
			settings.setRingVibrateDesc(values[which]);
		} catch (Exception e)
		{
			
		}
	}
}
