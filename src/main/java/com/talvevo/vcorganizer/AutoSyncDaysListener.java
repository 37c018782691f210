/*
 * Rebuilds the auto-sync day bitmask from the seven ticked choices of a multi-choice dialog, then
 * saves it and refreshes the screen. The mask lives in the owning AutoSyncManage's syncDays field,
 * which is reset to 0 before any bits are set, so earlier picks never leak into the new value.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AutoSyncDaysListener implements DialogInterface.OnClickListener {

	final AutoSyncManage	manage;
	final boolean[] selections;

	AutoSyncDaysListener(AutoSyncManage parentDialog, boolean[] items) {
		manage = parentDialog;
		selections = items;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// Choices 0 to 5 map to bits 2 to 64 and choice 6 maps to bit 1. For example, ticking
			// only choices 0 and 6 gives 2 | 1 = 3, stored as the text "3".
			manage.syncDays = 0;
			if (selections[0])
				manage.syncDays |= 2;

			if (selections[1])
				manage.syncDays |= 4;

			if (selections[2])
				manage.syncDays |= 8;

			if (selections[3])
				manage.syncDays |= 16;

			if (selections[4])
				manage.syncDays |= 32;

			if (selections[5])
				manage.syncDays |= 64;

			if (selections[6])
				manage.syncDays |= 1;

			// The mask is saved as a decimal string before the label and flag are refreshed, so
			// both read the new value.
			manage.syncDb.putSetting("autosync_date", "", Integer.toString(manage.syncDays));
			manage.setSyncDateLabel();
			AppUtils.setMainIdFlag(manage, manage.syncDb);
		}
		catch (Exception ex) {
			// An array with fewer than seven entries throws before anything is stored, leaving the
			// mask at 0.
			manage.syncDays = 0;
		}
	}
}
