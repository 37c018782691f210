/*
 * Dialog action that removes the message encryption password. It blanks the imBuddyMessagePassword
 * preference and rewrites that preference's summary to the not-set text. It then clears the
 * in-memory copy, either globally or for one buddy, depending on preferences.isGlobalChat.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.talvevo.vcorganizer.R;

class PasswordClearListener implements DialogInterface.OnClickListener {
    final Preferences preferences;

    PasswordClearListener(Preferences preferences)
    {
        this.preferences = preferences;
    }

    @Override
    public void onClick(
            DialogInterface dialog, int which)
    {
        SharedPreferences.Editor prefs_edit =
                this.preferences.getPreferenceManager()
                        .getSharedPreferences().edit();

        prefs_edit.putString("imBuddyMessagePassword",
                "");
        // commit writes synchronously, so the stored value is already empty before the summary and
        // in-memory state change.
        prefs_edit.commit();
        Preference pref =
                this.preferences.findPreference(
                        "imBuddyMessagePassword");
        // The summary has two lines: the status, then the encryption help text.
        pref.setSummary(
                this.preferences.getString(
                        R.string.password_not_set)
                        + "\n"
                        + this.preferences
                        .getString(
                        R.string.pref_message_encryption_help));

        if (this.preferences.isGlobalChat)
        {
            MessageHelper
                    .setGlobalPassword("");
        }
        else
        {
            // In per-buddy mode the password lives in the Buddy's nickname field, so that field is
            // blanked. getBuddy must find buddyId, or the assignment throws.
            Buddy buddy = MessageHelper
                    .getBuddy(
                            this.preferences.buddyId);
            buddy.nickname = "";
        }
    }
}
