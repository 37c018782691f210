/*
 * Casts the clicked view to LinearLayout and passes its tag, as a string, with the activity to
 * AppUtils.openMapLocation; exceptions are ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.LinearLayout;

class TagActionListener implements View.OnClickListener {
	final VCContactdetail activity;

	TagActionListener(VCContactdetail activity2) {
		activity = activity2;
	}

	@Override
	public void onClick(View v) {
		try {
			LinearLayout tmplayout = (LinearLayout) v;
			AppUtils.openMapLocation(activity, tmplayout.getTag().toString());
		} catch (Exception ex) {
		}

	}
}
