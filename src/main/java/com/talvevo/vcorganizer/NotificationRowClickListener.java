/*
 * Handles a click on a content row: reads the hidden position from the clicked row, fetches that
 * NotificationRecord from the adapter's items, stores its id, type and original date in the
 * adapter's selected fields, then opens the matching detail screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class NotificationRowClickListener implements View.OnClickListener {
	final NotificationListAdapter sla;

	NotificationRowClickListener(NotificationListAdapter slaIn) {
		sla = slaIn;
	}

	@Override
	public void onClick(View v) {
		try {
			LinearLayout ll = (LinearLayout) v;
			TextView viewPosition = (TextView) ll.findViewWithTag("position");

			int position = Integer.parseInt(viewPosition.getText().toString());

			NotificationRecord item = sla.items.get(position);

			sla.selectedRowId = item.itemId;
			sla.selectedType = item.itemType;
			sla.selectedOrgDate = item.originalDate;
			
			// Types 0, 1 and 2 open event, task and contact detail; other types only update the
			// selection.
			switch (item.itemType) {
			case 1: {

				sla.openTaskDetail(sla.selectedRowId);
				break;
			}
			case 2: {
				sla.openContactDetail(sla.selectedRowId);
				
				break;
			}
			case 0: {

				sla.openEventDetail(sla.selectedRowId, sla.selectedOrgDate);
				
				break;
			}
			
			}

		} catch (Exception e) {
			Logger.log(" setOnClickListener Error:" + e.getMessage());
		}
	}
}
