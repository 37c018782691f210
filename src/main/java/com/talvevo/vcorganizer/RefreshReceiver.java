/*
 * Broadcast receiver that reloads the shown contact's extra fields, comments and friend list when
 * a refresh broadcast concerns that contact. Any error is caught and only logged.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.messaging.ChatSettings;

class RefreshReceiver
extends BroadcastReceiver
{
    final VCContactdetail activity;

    RefreshReceiver(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("VCTaskDetail BroadcastReceiver messageReceiver :" + action);
        try {
            String tmpGuid = intent.getStringExtra("guid");
            // Both extras default to -2 when absent, so a broadcast without itemtype can never
            // take the itemtype 4 branch and must match by guid.
            long rowId = intent.getLongExtra("rowid", -2);
            int itemType = intent.getIntExtra("itemtype", -2);
            Logger.log("VCTaskDetail BroadcastReceiver tmpGuid :" + tmpGuid);
            // The guid is fetched from the database only while the cached value is null or empty,
            // so later broadcasts reuse it.
            if (AppUtils.isNullOrEmpty(activity.contact.spareTextOne)) {
                activity.contact.spareTextOne = activity.database.getColumnString("contacts", activity.contact.extraId, "item_guid");
                Logger.log("item guid :" + activity.contact.spareTextOne);
            }
            // Matches when the action is "refresh" and either the guids are equal (null-safe) or
            // the item type is 4 with the contact's row id; a null action throws here and is
            // logged.
            if (action.compareTo("refresh") == 0 && (AppUtils.isEqualNullSafe(activity.contact.spareTextOne, tmpGuid)
                || itemType == 4 && rowId == activity.contact.extraId)) {
                Contact contact = activity.database.getContact(activity.contact.extraId, false);
                // The account name comes from chat settings; only the three fields after it are
                // copied from the freshly loaded contact.
                activity.contact.spareTextTwo = ChatSettings.getInstance(activity).getAccountName();
                activity.contact.spareCount = contact.spareCount;
                activity.contact.spareFlag = contact.spareFlag;
                activity.contact.spareTextThree = contact.spareTextThree;
                activity.refreshComments();
                activity.refreshFriends(true);
            }
        } catch (Exception e) {
            Logger.log("BroadcastReceiver Error: " + e.getMessage());
        }
    }
}
