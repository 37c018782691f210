package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Saves the typed password and hint when both entries match: mode 1 is the backup password, kept
 * in the shared preferences, any other mode the app password, kept in the settings table. The
 * caller gets the new password as "newpassword".
 */
class PasswordSaveListener implements View.OnClickListener {
    final VCChangePassword screen;

    PasswordSaveListener(VCChangePassword screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        String password = screen.newPasswordInput.getText().toString();
        String hint = screen.hintInput.getText().toString();
        if (password.length() == 0 || password.compareTo(screen.retypeInput.getText().toString()) != 0) {
            screen.showErrorDialog(screen.getString(R.string.dg_invalid_password), "The two passwords are empty or differ.");
            return;
        }
        if (screen.passwordMode == 1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
            prefs.edit().putString("bak_password", password).putString("bak_password_hint", hint).commit();
        } else {
            screen.settings.setSetting("app_password", "", password);
            screen.settings.setSetting("app_password_hint", "", hint);
        }
        Intent result = new Intent();
        result.putExtra("newpassword", password);
        screen.setResult(Activity.RESULT_OK, result);
        screen.finish();
    }
}
