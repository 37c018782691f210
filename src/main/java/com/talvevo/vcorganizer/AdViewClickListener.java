/*
 * Opens the ad when clicked: it looks up the eventpad's ad text and image views and passes them to
 * AppUtils.showAd, and ignores any exception.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AdViewClickListener implements View.OnClickListener {
final VCEventpad eventpad;
AdViewClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		try {
			// The views are looked up on every click, not stored, so whatever views the eventpad
			// currently holds are used.
			TextView adTxt = (TextView) eventpad.findViewById(R.id.vco_ad_txt);
			ImageView adImg = (ImageView) eventpad
					.findViewById(R.id.vco_ad_img);
			AppUtils.showAd(eventpad, adImg, adTxt);
		} catch (Exception e) {
		}
	}
}
