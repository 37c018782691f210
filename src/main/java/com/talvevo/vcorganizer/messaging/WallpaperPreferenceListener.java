/*
 * Opens the wallpaper dialog of the owning Preferences screen when its preference is tapped.
 */
package com.talvevo.vcorganizer.messaging;

import android.preference.Preference;

class WallpaperPreferenceListener implements Preference.OnPreferenceClickListener
{
    final Preferences preferences;
    WallpaperPreferenceListener(Preferences preferences)
    {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(
            Preference preference)
    {
        this.preferences.showWallpaperDialog();
        // Returning true marks the click as handled.
        return true;
    }
}
