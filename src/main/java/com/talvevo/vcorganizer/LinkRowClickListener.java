/*
 * Opens the item behind a link row. It reads the row id and type from the row's hidden tagged
 * TextViews and passes them to AppUtils.openItem; a view that is not such a row, or that holds
 * text that does not parse, is logged and ignored.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class LinkRowClickListener implements View.OnClickListener {
		
		final Activity activity;

		LinkRowClickListener(Activity act) {
			activity = act;
		}

		@Override
		public void onClick(View pView) {
			try {

				LinearLayout ll = (LinearLayout) pView;

				TextView txtRowID = (TextView) ll.findViewWithTag("txtRowID");
				TextView txtType = (TextView) ll.findViewWithTag("type");

				long lRowId = Long.parseLong(txtRowID.getText().toString());

				int iType = Integer.parseInt(txtType.getText().toString());
				
				AppUtils.openItem (activity, lRowId, iType, null);
				
			} catch (Exception ex) {
				Logger.log(" setOnClickListener Error:" + ex.getMessage());
			}
		}
	}
