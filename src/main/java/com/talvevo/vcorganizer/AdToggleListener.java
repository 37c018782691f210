/*
 * On a click, looks up the host VCContactdetail's vco_ad_txt and vco_ad_img views and passes them
 * with the activity to AppUtils.showAd; any exception is caught and ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AdToggleListener implements View.OnClickListener {
	final VCContactdetail activity;

	AdToggleListener(VCContactdetail activity2) {
		activity = activity2;
	}

	@Override
	public void onClick(View v) {
		try {
			TextView vcoAdTxt = (TextView) activity.findViewById(R.id.vco_ad_txt);
			ImageView vcoAdImg = (ImageView) activity.findViewById(R.id.vco_ad_img);
			AppUtils.showAd(activity, vcoAdImg, vcoAdTxt);

		} catch (Exception ex) {
		}

	}
}
