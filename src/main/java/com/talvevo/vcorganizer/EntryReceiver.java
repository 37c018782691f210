/*
 * On any broadcast it receives, it logs the event and clears the stored Ent license through
 * AppSettings, without reading the intent's action or extras.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class EntryReceiver extends BroadcastReceiver {
    final MainTabActivity activity;

    EntryReceiver(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receiverIntent) {
        Logger.log("Ent onReceive");
        AppSettings.clearEntLicense();
    }
}
