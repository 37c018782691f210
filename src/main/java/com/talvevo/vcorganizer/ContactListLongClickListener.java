/*
 * Long press on a contact row: selects that row, updates the widget content and shows the action
 * menu.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ContactListLongClickListener implements View.OnLongClickListener {
	final ContactExpandableAdapter adapter;

	ContactListLongClickListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public boolean onLongClick(View v) {
		try {
			Vibrator vibe = (Vibrator) adapter.hostContext
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibe.vibrate(50);
			LinearLayout row = (LinearLayout) v;
			// The row id is read back from the child TextView tagged "txtRowID"; a missing or
			// non-numeric value throws, and the press is then ignored.
			long row_id = Long.parseLong(((TextView) row
					.findViewWithTag("txtRowID")).getText().toString());
			adapter.selectedId = row_id;
			// Outside multi-select, a long press starts a single-row selection.
			if (!adapter.multiSelectMode)
				adapter.clearSelection();
			if (adapter.activity != null)
				WidgetHelper.updateContent(adapter.activity,
						row_id, 4, true);
			// Toggling only when the row is unselected means a long press never deselects it.
			if (!adapter.isSelected(row_id))
				adapter.toggleSelected(row_id);
			adapter.notifyDataSetChanged();
			adapter.showActionMenu();
		} catch (Exception e) {
		}
		// Returning true consumes the long press, even when handling it failed.
		return true;
	}
}
