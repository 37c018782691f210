/*
 * Saves the folder picked from a list as the default import group for one named group, and shows
 * its display name.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

class EventsGroupSelectListener implements android.content.DialogInterface.OnClickListener {

	final SettingsSyncEvent	event;
	final String groupName;

	EventsGroupSelectListener(SettingsSyncEvent dialog, String group) {
		event = dialog;
		groupName = group;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// which indexes event.folders directly, so row 2 picks folders.get(2); an index out of
			// range throws before anything is stored.
			String value = event.folders.get(which).getDisplayName(event.calendarDb, true);
			String id = Long.toString(event.folders.get(which).rowId);
			// The folder's row id is stored as decimal text, under the group name given to the
			// constructor.
			event.calendarDb.putSetting("default_imp_group", groupName, id);
			event.groupText.setText(value);
		}
		catch (Exception error)		{ Log.e("EventsGroupSelectListener", "Could not select group", error); };
	}
}
