/*
 * Starts device discovery and hides the scan button. GONE also frees its layout space, so the
 * button cannot be tapped again until made visible.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ScanButtonClickListener implements View.OnClickListener{
	final DeviceListActivity activity;
	ScanButtonClickListener(DeviceListActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.doDiscovery2();
		v.setVisibility(View.GONE);
	}
};
