package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A refreshed message list can change who the category is shared with, so the members are
 * reloaded.
 */
class MessageReceiver extends BroadcastReceiver {
    final VCCategory category;

    MessageReceiver(VCCategory category) {
        this.category = category;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        category.refreshFriends();
    }
}
