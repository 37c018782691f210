/*
 * On a click, looks up the ad text and image views in the main activity and passes both to
 * AppUtils.showAd. Any exception is swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AdBannerClickListener implements View.OnClickListener {
    final VCMain main;

    AdBannerClickListener(VCMain vcMain) {
        this.main = vcMain;
    }

    public void onClick(View v) {
        try {
            TextView adsLabel = (TextView) main.findViewById(R.id.vco_ad_txt);
            ImageView adsImage = (ImageView) main.findViewById(R.id.vco_ad_img);

            AppUtils.showAd(main, adsImage, adsLabel);
        } catch (Exception e) {
        }
    }
}
