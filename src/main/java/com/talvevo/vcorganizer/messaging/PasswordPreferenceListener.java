/*
 * Opens the password dialog when the password preference is tapped. Returning true tells the
 * preference framework the click was handled.
 */
package com.talvevo.vcorganizer.messaging;

import android.preference.Preference;

class PasswordPreferenceListener implements Preference.OnPreferenceClickListener
{
    final Preferences preferences;
    PasswordPreferenceListener(Preferences preferences)
    {
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceClick(
            Preference preference)
    {
        this.preferences.showPasswordDialog();
        return true;
    }
}
