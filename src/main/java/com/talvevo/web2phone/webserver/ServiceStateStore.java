/*
 * Stores and reads a started flag in the app's default shared preferences under
 * "isServiceStarted". A value that was never written reads as false, and commit writes
 * synchronously, so a following isServiceStarted call sees the new value.
 */
package com.talvevo.web2phone.webserver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ServiceStateStore {
    public static void setServiceStarted(Context context, boolean serviceStarted) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isServiceStarted", serviceStarted);
        editor.commit();
    }

    public static boolean isServiceStarted(Context context) {
        SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
        boolean started = prefs.getBoolean("isServiceStarted", false);
        return started;
    }
}
