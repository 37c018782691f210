/*
 * Dialog button handler whose onClick does nothing, so pressing it changes no wallpaper
 * preference.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class WallpaperDismissDialogListener implements DialogInterface.OnClickListener {
    final Preferences preferences;
    WallpaperDismissDialogListener(Preferences preferences)
    {
        this.preferences = preferences;
    }

    @Override
    public void onClick(
            DialogInterface dialog, int which)
    {

    }
}
