/*
 * Tapping the buy view opens the app store entry for the running package through a VIEW intent
 * built from the activity's own package name.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class BuyClickListener implements View.OnClickListener {
    final Activity activity;

    BuyClickListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the store page of this package, where the licence is bought.
     */
    public void onClick(View v) {
        try {
            Intent buy = new Intent(Intent.ACTION_VIEW);
            buy.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(buy);
        } catch (Exception e) {
            // When no activity can take the market link, the failure is logged and the tap does
            // nothing more.
            Logger.log("Buy Error:" + e.getMessage());
        }
    }
}
