/*
 * Handles the clear-search-history confirmation dialog. Yes clears SearchHistory, empties the
 * search field and schedules a fresh search; No and any other button do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ClearSearchDialogListener implements DialogInterface.OnClickListener {
	
		final VCSearchpad searchpad;
		ClearSearchDialogListener(VCSearchpad searchpad)
		{
			this.searchpad = searchpad;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				//Yes button clicked
				SearchHistory.clear(searchpad);
				searchpad.searchText.setText("");
				searchpad.scheduleSearch(true, true);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				//No button clicked
				break;
			}
		}

}
