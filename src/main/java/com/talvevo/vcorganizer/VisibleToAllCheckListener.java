/*
 * Mirrors the checkbox into V2vSyncHelper.running. Checking it sets the flag, switches the label
 * and starts discovery; unchecking it clears the flag and restores the label, with nothing else
 * stopped here.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

class VisibleToAllCheckListener implements OnClickListener {
	final VCDirectConnect connect;

	VisibleToAllCheckListener(VCDirectConnect connect) {
		this.connect = connect;
	}

	public void onClick(View v) {
		CheckBox checkBox = (CheckBox) v;
		if (checkBox.isChecked()) {
			V2vSyncHelper.running = true;
			checkBox.setText(R.string.lb_my_visble_to_all_desc);
			AppUtils.startV2VDiscover(connect);
		} else {
			V2vSyncHelper.running = false;
			checkBox.setText(R.string.lb_my_tap_visible_desc);
		}
	}

}
