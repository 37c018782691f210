/*
 * Accepts connect, disconnect and toggle broadcasts from other apps and replays the same action as
 * an explicit intent to MainService. register creates and registers one receiver, and only when
 * public intents are enabled. unregister removes it from the same context, and onReceive checks
 * the settings again on each broadcast.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talvevo.vcorganizer.Logger;

/**
 * Lets other apps connect, disconnect or toggle the chat by broadcast when the account allows
 * public intents; with publicIntentTokenRequired the broadcast must carry the right "token".
 */
class PublicIntentReceiver extends BroadcastReceiver {
    private static PublicIntentReceiver instance;
    /**
     * The context given to register; unregister must use this same context for unregisterReceiver.
     */
    private static Context registeredWith;
    private final ChatSettings settings;

    private PublicIntentReceiver(Context context) {
        settings = ChatSettings.getInstance(context);
    }

    static void register(Context context) {
        ChatSettings settings = ChatSettings.getInstance(context);
        // With the setting off this does nothing, so enabling it later needs another register
        // call.
        if (instance != null || !settings.publicIntentsEnabled)
            return;
        instance = new PublicIntentReceiver(context);
        registeredWith = context;
        IntentFilter filter = new IntentFilter(MainService.ACTION_CONNECT);
        filter.addAction(MainService.ACTION_DISCONNECT);
        filter.addAction(MainService.ACTION_TOGGLE);
        context.registerReceiver(instance, filter);
    }

    static void unregister() {
        if (instance == null)
            return;
        try {
            registeredWith.unregisterReceiver(instance);
        } catch (Exception ex) {
            Logger.log("PublicIntentReceiver unregister Error:" + ex.getMessage());
        }
        // Cleared even when unregistering threw, so a later register can create a new receiver.
        instance = null;
        registeredWith = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!settings.publicIntentsEnabled)
            return;
        // The token extra must equal the stored token exactly; a missing extra gives null and is
        // rejected.
        if (settings.publicIntentTokenRequired && !settings.publicIntentToken.equals(intent.getStringExtra("token"))) {
            Logger.log("PublicIntentReceiver: wrong token, " + intent.getAction() + " ignored");
            return;
        }
        // Only the action is carried over; no extra of the incoming broadcast, the token included,
        // is passed on.
        Intent service = new Intent(intent.getAction());
        service.setClass(context, MainService.class);
        context.startService(service);
    }
}
