/*
 * Answers the rate-app dialog by pushing the stored comment date far into the future and then
 * sending the user to the app's page in the store through a market URI.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

class MainTabRateAppListener implements DialogInterface.OnClickListener {
    private final MainTabActivity activity;

    MainTabRateAppListener(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs for any button: stores a comment date 50 years ahead, then opens the store listing.
        Calendar validTill = Calendar.getInstance();
        validTill.add(Calendar.YEAR, 50);

        // The date is stored before the store activity starts, so it is already saved when this
        // activity is left.
        AppSettings.setCommentDate(activity, validTill);

        // The details URI is built from the package name that AppUtils.getPackageNameCached
        // returns for this activity.
        Intent browserIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppUtils.getPackageNameCached(activity)));
        activity.startActivity(browserIntent);
    }
}
