/*
 * On click, finds the ad text and image views in the activity and passes them to AppUtils.showAd.
 * An exception from the lookup or the display ends the click with no visible effect.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MainTabAdClickListener implements View.OnClickListener {
    private final MainTabActivity activity;

    MainTabAdClickListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try
        {
            TextView txtView = (TextView) activity.findViewById(R.id.vco_ad_txt);
            ImageView imgView = (ImageView) activity.findViewById(R.id.vco_ad_img);
            AppUtils.showAd(activity, imgView, txtView);
        } catch (Exception autoEx)
        {

        }
    }
}
