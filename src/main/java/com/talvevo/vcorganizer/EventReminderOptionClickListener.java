/*
 * Applies the row picked in the reminder dialog to the event pad: sets both modified flags,
 * updates the reminder view, closes the dialog and focuses the reminder time view.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EventReminderOptionClickListener implements DialogInterface.OnClickListener
{
	final VCEventpad mHost;
	EventReminderOptionClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(DialogInterface dialog, int item) 
	{
		try
		{
            mHost.isModified = true;
            mHost.isEventModified = true;
            // Row 0 passes flag "False" with minutes "5"; row n passes "True" with
            // reminderMinutes[n], e.g. row 2 sends reminderMinutes[2] as text.
            if (item == 0)
    		{
    			mHost.updateReminderView("False", "5", "False");
    		}
    		else
    		{
    			mHost.updateReminderView("True", Integer.toString(mHost.reminderMinutes[item]), "False");
    		}
            dialog.dismiss();
            // Touch-mode focus is enabled only long enough to take focus, then switched off again.
            mHost.reminderTimeView.setFocusableInTouchMode(true);    
            mHost.reminderTimeView.requestFocusFromTouch();
            mHost.reminderTimeView.setFocusableInTouchMode(false);    
		}
		catch (Exception e)
		{
		}
	}
}
