/*
 * Single tap on a contact row: in multi-select it toggles the row, and otherwise it opens the
 * contact detail and updates the widget content.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ContactListRowClickListener implements View.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactListRowClickListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public void onClick(View v) {
		try {
			LinearLayout row = (LinearLayout) v;
			long row_id = Long.parseLong(((TextView) row
					.findViewWithTag("txtRowID")).getText().toString());
			adapter.selectedId = row_id;
			// When menuDisabled is set, a tap in multi-select opens the contact instead of
			// toggling it.
			if (adapter.multiSelectMode && !adapter.menuDisabled) {
				adapter.toggleSelected(row_id);
				adapter.notifyDataSetChanged();
			} else {
				if (adapter.contactPad != null)
					adapter.contactPad.openContactDetail(row_id);
				// Passes false here, where the long-press handler passes true.
				if (adapter.activity != null)
					WidgetHelper.updateContent(adapter.activity,
							row_id, 4, false);
			}
		} catch (Exception e) {
			Logger.log("getContactRow setOnClickListener Error:"
					+ e.getMessage());
		}
	}
}
