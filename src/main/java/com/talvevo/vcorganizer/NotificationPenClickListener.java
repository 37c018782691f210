/*
 * Handles clicks on a row's pen button: the clicked view is llPen, so the position is read from
 * the hidden TextView inside it and passed to the adapter's activity through selectItem; parse or
 * lookup failures are only logged.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class NotificationPenClickListener implements View.OnClickListener {
	final NotificationListAdapter sla;

	NotificationPenClickListener(NotificationListAdapter slaIn) {
		sla = slaIn;
	}

	@Override
	public void onClick(View v) {
		try {
			LinearLayout ll = (LinearLayout) v;
			TextView viewPosition = (TextView) ll.findViewWithTag("position");

			int position = Integer.parseInt(viewPosition.getText().toString());

			sla.activity.selectItem(position);
			
		} catch (Exception e) {
			Logger.log(" setOnClickListener Error:" + e.getMessage());
		}
	}
}
