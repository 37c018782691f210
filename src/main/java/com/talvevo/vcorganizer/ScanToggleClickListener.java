/*
 * Toggles scanning. A running scan is only marked stopped, with its button and progress bar reset;
 * otherwise discovery starts. Either way the available list becomes visible.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.view.View.OnClickListener;

class ScanToggleClickListener implements OnClickListener {
	final VCDirectConnect connect;

	ScanToggleClickListener(VCDirectConnect connect) {
		this.connect = connect;
	}

	public void onClick(View v) {
		if (connect.scanning) {
			connect.scanning = false;
			connect.scanButton.setText(R.string.lb_scan);
			connect.progressBar.setVisibility(View.GONE);
		} else {
			AppUtils.startV2VDiscover(connect);
			connect.startDiscovery();
		}
		connect.availableLayout.setVisibility(View.VISIBLE);
	}

}
