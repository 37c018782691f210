/*
 * Looks up the ad text and image views on the task detail screen at click time and passes them,
 * with the screen, to AppUtils.showAd.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AdClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    AdClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        // Any exception from the lookup or from showAd is caught and dropped, so a click never
        // raises an error.
        try {
            TextView mAdTxt = (TextView) taskdetail.findViewById(R.id.vco_ad_txt);
            ImageView mAdImg = (ImageView) taskdetail.findViewById(R.id.vco_ad_img);
            AppUtils.showAd(taskdetail, mAdImg, mAdTxt);
        }
        catch(Exception ex) {}
    }
}
