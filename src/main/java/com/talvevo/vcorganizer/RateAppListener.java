/*
 * Dialog listener that pushes the comment date fifty years ahead, then opens the app's store page
 * through a market URI built from the package name.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

class RateAppListener implements DialogInterface.OnClickListener {
    final VCMain main;

    RateAppListener(VCMain vcMain) {
        this.main = vcMain;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, 50); // disable for fifty years
        AppSettings.setCommentDate(main, c);
        // The date is saved before startActivity, so it stays set even if the launch throws.
        Intent rate = new Intent(Intent.ACTION_VIEW);
        rate.setData(Uri.parse("market://details?id=" + AppUtils.getPackageNameCached(main)));
        main.startActivity(rate);
    }
}
