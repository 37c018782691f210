/*
 * Click handler that wipes the password and hint of the screen's mode, then ends the screen with a
 * result.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Removes the password of this mode and its hint; the caller gets an empty "newpassword".
 */
class ClearClickListener implements View.OnClickListener {
    final VCChangePassword screen;

    ClearClickListener(VCChangePassword screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        // Mode 1 keeps its values in the default shared preferences, and every other mode goes
        // through the screen's settings object.
        if (screen.passwordMode == 1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
            // commit writes synchronously, so the empty values are stored before the screen
            // finishes.
            prefs.edit().putString("bak_password", "").putString("bak_password_hint", "").commit();
        } else {
            screen.settings.setSetting("app_password", "", "");
            screen.settings.setSetting("app_password_hint", "", "");
        }
        Intent result = new Intent();
        result.putExtra("newpassword", "");
        screen.setResult(Activity.RESULT_OK, result);
        screen.finish();
    }
}
