/*
 * Handles a pick in the auto-snooze minutes list. The chosen minutes are saved, then the summary
 * view shows Off for zero, or otherwise the number and the minute label.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class MinuteChoiceClickListener implements DialogInterface.OnClickListener {
	final VCSettings settings;
	/**
	 * Follows the dialog's item order: position which maps to values[which].
	 */
	final int[] values;
	MinuteChoiceClickListener(VCSettings settings, int[] values)
	{
		this.settings = settings;
		this.values = values;
	}
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.dismiss();
			AppSettings.setAutoSnoozeMinutes(settings.store, values[which]);
		    if (AppSettings.getAutoSnoozeMinutes(settings.store)==0)
		    {
		    	settings.autoSnoozeView.setText(R.string.off);
		    } else
		    {
		    	// The value is read back from the store; for example, 15 is shown as "15 "
		    	// followed by the opt_minute string.
		    	settings.autoSnoozeView.setText(AppSettings.getAutoSnoozeMinutes(settings.store) + " " + settings.getString(R.string.opt_minute));
		    }
		} catch (Exception e)
		{
			
		}
	}
}
