package com.talvevo.vcorganizer;

import android.view.View;
import android.view.View.OnClickListener;

class CloseScanClickListener implements OnClickListener {
	final VCDirectConnect connect;

	CloseScanClickListener(VCDirectConnect connect) {
		this.connect = connect;
	}

	@Override
	public void onClick(View arg0) {
		// finish only schedules closing, so applySlideTransition still runs on this activity.
		connect.finish();
		connect.applySlideTransition();
	}
}
