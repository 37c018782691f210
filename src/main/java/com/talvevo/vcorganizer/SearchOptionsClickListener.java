/*
 * Reads the checked rows of a multi-choice AlertDialog and applies them as search options. Rows 0
 * and 1 set static flags and are saved as settings. Rows 2 to 5 set static "True"/"False" strings
 * and call AppUtils.setSearchOption with their own codes. Finally the pad refreshes its icons.
 */
package com.talvevo.vcorganizer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseBooleanArray;

class SearchOptionsClickListener implements
		DialogInterface.OnClickListener {
	final VCSearchpad searchpad;
	SearchOptionsClickListener(VCSearchpad searchpad)
	{
		this.searchpad = searchpad;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AlertDialog alertDialog = (AlertDialog) dialog;
		// Rows missing from the returned array read as false through get.
		SparseBooleanArray objs = alertDialog.getListView()
				.getCheckedItemPositions(); 
		try {
			AppUtils.checkedFlag = objs.get(0);
			AppUtils.searchAutostart = objs.get(1);
			// Row positions and option codes differ: row 2 maps to code 3, row 3 to 1, row 4 to 0
			// and row 5 to 2. Keep both in step when reordering rows.
			AppUtils.currentAccount =  objs.get(2) ? "True" : "False";
			AppUtils.setSearchOption(searchpad.database, 3, objs.get(2));
			AppUtils.currentCalendarName = objs.get(3) ? "True" : "False";
			AppUtils.setSearchOption(searchpad.database, 1, objs.get(3));
			AppUtils.currentOwner = objs.get(4) ? "True" : "False";
			AppUtils.setSearchOption(searchpad.database, 0, objs.get(4));
			AppUtils.currentStatus = objs.get(5) ? "True" : "False";
			AppUtils.setSearchOption(searchpad.database, 2, objs.get(5));
			searchpad.database.saveSetting("search_item_note", "", AppUtils.checkedFlag? "True":"False");
			searchpad.database.saveSetting("search_autostart", "", AppUtils.searchAutostart? "True":"False");
			// Runs only after every value is saved; an exception earlier skips the refresh and is
			// logged.
			searchpad.setSelectedIcons();
		} catch (Exception e)
		{
			Log.e("SearchOptionsClickListener", "Saving search options failed", e);
		}	
	}

}
