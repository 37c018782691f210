/*
 * Handles the wallpaper menu choice. Item 0 clears the wallpaper stored under
 * preferences.wallpaperKey, blanks its summary and sets the current buddy's selected flag. Any
 * other item hands off to pickImage. Errors on either path are only logged.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.talvevo.vcorganizer.Logger;

class WallpaperMenuListener implements
        DialogInterface.OnClickListener
{
    final Preferences preferences;
    WallpaperMenuListener(Preferences preferences)
    {
        this.preferences = preferences;
    }

    @Override
    public void onClick(
            DialogInterface dialog, int which)
    {
        try
        {
            if (which == 0)
            {
                SharedPreferences.Editor prefs_edit =
                		this.preferences.getPreferenceManager()
                                .getSharedPreferences().edit();
                prefs_edit
                        .putString(this.preferences.wallpaperKey, "");
                // commit writes synchronously, so the cleared value is stored before the summary
                // changes.
                prefs_edit.commit();
                Preference pref =
                		this.preferences.findPreference(
                				this.preferences.wallpaperKey);
                pref.setSummary("");
                Buddy buddy = MessageHelper.getBuddy(
                		this.preferences.buddyId);
                // getBuddy must find buddyId. Otherwise this throws and is logged, after the
                // preference has already been cleared.
                buddy.selected = true;
            }
            else
            {
            	this.preferences.pickImage();
            }
        }
        catch (Exception ex)
        {
            Logger.log("showWallpaperMenu Error:"
                    + ex.getMessage());
        }
    }
}
