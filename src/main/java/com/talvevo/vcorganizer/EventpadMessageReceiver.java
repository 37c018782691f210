/*
 * Handles broadcasts for an event pad. On a "refresh" that concerns the shown event, it reloads
 * only the share fields from the database, marks local edits, and refreshes the comment count and
 * friends list. Errors, including a null action, are logged and dropped.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.messaging.ChatSettings;

class EventpadMessageReceiver extends BroadcastReceiver {

    final VCEventpad eventpad;

    EventpadMessageReceiver(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Logger.log("VCEventpad BroadcastReceiver messageReceiver :" + action);

        try
        {
            String tmpGuid = intent.getStringExtra("guid");
            // Absent extras default to -2, so a broadcast without itemtype can match only by guid.
            long rowId = intent.getLongExtra("rowid", -2);

            int itemType = intent.getIntExtra("itemtype", -2);


            Logger.log("VCEventpad BroadcastReceiver tmpGuid :" + tmpGuid);

            // The guid is fetched lazily from the item_guid column of the events table, so the
            // guid comparison below has a value to match.
            if(AppUtils.isNullOrEmpty(eventpad.eventData2.itemGuid))
            {
                eventpad.eventData2.itemGuid = eventpad.dbHelper.getColumnValue("events", eventpad.eventData2.rowId, "item_guid");
                Logger.log("item guid :" + eventpad.eventData2.itemGuid);
            }

            if(action.compareTo("refresh") == 0 &&
                    (
                            (AppUtils.isEqualNullSafe(eventpad.eventData2.itemGuid, tmpGuid))
                                    || (itemType ==  2 && rowId == eventpad.eventData2.rowId)
                    )
                    )

            {

                // Only share settings are copied from the reloaded event; every other field of
                // eventData2 keeps its in-memory value.
                EventData tmpEvent = eventpad.dbHelper.getEvent(eventpad.eventData2.rowId, false);

                eventpad.hasLocalEdits = true;

                // shareOwner comes from the current account, the other share fields from the reload.
                eventpad.eventData2.shareOwner = ChatSettings.getInstance(eventpad).getAccountName();

                eventpad.eventData2.shareMode =  tmpEvent.shareMode;
                eventpad.eventData2.shareReadWrite =  tmpEvent.shareReadWrite;
                eventpad.eventData2.shareWith =  tmpEvent.shareWith;

                eventpad.updateCommentCount();
                eventpad.refreshFriends(true);

            }

        }catch(Exception ex)
        {
            Logger.log("BroadcastReceiver Error: " + ex.getMessage());
        }



    }
}
