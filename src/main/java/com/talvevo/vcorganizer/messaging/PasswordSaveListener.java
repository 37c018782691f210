/*
 * Saves the password typed in the dialog. A non-empty entry is encrypted with AesCrypto, stored
 * under imBuddyMessagePassword, and shown in the preference summary. The stored value is then read
 * back and decrypted to set the in-memory password. That password goes to MessageHelper's global
 * password or to the selected buddy's nickname field, the same split PasswordClearListener uses.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.EditText;

import com.talvevo.vcorganizer.AesCrypto;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.R;

class PasswordSaveListener implements DialogInterface.OnClickListener {
    final EditText passwordField;
    final Preferences preferences;
    PasswordSaveListener(Preferences preferences, EditText passwordField)
    {
        this.preferences = preferences;
        this.passwordField = passwordField;
    }

    @Override
    public void onClick(
            DialogInterface dialog, int which)
    {
        String password = passwordField.getText().toString();
        try
        {
            // An empty entry skips encryption and is stored as an empty string, which the summary
            // below shows as not set.
            if (!AppUtils.isNullOrEmpty(password))
            {
                password = AesCrypto.encrypt(
                        "10201102vco-items", password);
            }
        }
        catch (Exception ex)
        {

        }

        SharedPreferences.Editor prefs_edit =
        		this.preferences
        				.getPreferenceManager()
                        .getSharedPreferences().edit();

        prefs_edit.putString("imBuddyMessagePassword",
                password);
        prefs_edit.commit();

        Preference pref =
                this.preferences.findPreference(
                        "imBuddyMessagePassword");
        // isBlank on the possibly encrypted value chooses between the set and not-set text, and a
        // second line always carries the encryption help.
        pref.setSummary(
                (MessageHelper
                        .isBlank(password) ?
                        this.preferences.getString(
                                R.string.password_not_set)
                        : this.preferences.getString(
                        R.string.password_set))
                        + "\n" + this.preferences
                        .getString(
                        R.string.pref_message_encryption_help));
        // Reads back through the preference's own SharedPreferences, so the in-memory copy is
        // derived from what was committed rather than from the local variable.
        SharedPreferences prefs = pref.getSharedPreferences();
        password = prefs
                .getString("imBuddyMessagePassword",
                        "");
        try
        {
            if (!AppUtils
                    .isNullOrEmpty(password))
            {
                // Uses the same fixed key as the encryption above, and the two must match for the
                // round trip to return the typed text. A decryption failure leaves password as the
                // stored string.
                password = AesCrypto.decrypt(
                        "10201102vco-items",
                        password);
            }
        }
        catch (Exception ex)
        {

        }
        if (this.preferences.isGlobalChat)
        {
            MessageHelper
                    .setGlobalPassword(password);
        }
        else
        {
            Buddy buddy = MessageHelper
                    .getBuddy(
                            this.preferences.buddyId);
            // getBuddy must find buddyId, or this line throws outside any try.
            buddy.nickname = password;
        }
    }
}
