package com.talvevo.vcorganizer;

import android.content.Context;
import android.view.View;

/**
 * Quick action menu: action items with titles, a recorder (layout mode) or a player row for a
 * recorded file.
 */
public class QuickActionMenu extends RecordingQuickAction {

	public QuickActionMenu(Context context, int orientation, boolean dropdownMode) {
		super(context, orientation, dropdownMode);
	}

	/** Adds the player row for the recording at path; its buttons report id. */
	public void addItem(int id, String path) {
		addRecordingRow(id, path);
	}

	public void addActionItem(int id, String path) {
		addRecordingRow(id, path);
	}

	/** Turns the menu into a recorder that reports the recorded file with id. */
	public void setLayoutMode(int id) {
		addRecorder(id);
	}

	public void setMenuType(int id) {
		addRecorder(id);
	}

	public void addTitle(String title) {
		addSectionTitle(title);
	}

	public void show(View anchor) {
		showAtAnchor(anchor);
	}
}
