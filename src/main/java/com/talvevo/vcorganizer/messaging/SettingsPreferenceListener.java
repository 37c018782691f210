package com.talvevo.vcorganizer.messaging;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Registered by ChatSettings. Any preference change reloads every field and then notifies. A
 * failed reload is logged and notification still happens, so listeners may see partly reloaded
 * values.
 */
class SettingsPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ChatSettings settings;

    SettingsPreferenceListener(ChatSettings accountManager) {
        this.settings = accountManager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (this.settings.debugLog) {
            Log.i("vcChat", "Preferences updated: key=" + key);
        }
        try {
            this.settings.loadSettings();
        }
        catch (Exception e) {
            Log.e("vcChat", "Failed to load settings", e);
        }
        this.settings.notifySettingChanged(key);
    }
}
