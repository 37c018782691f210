/*
 * Forwards item-change broadcasts to refreshByGuid on the contacts, tasks or events fragment,
 * passing the action, guid, item type and row id. The target comes from the itemtype extra or from
 * the type MessageHelper derives from the guid. When the two differ, one broadcast refreshes both
 * matching fragments.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.messaging.MessageHelper;

class ItemChangeReceiver extends BroadcastReceiver {
    final MainTabActivity activity;

    ItemChangeReceiver(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        String action = i.getAction();
        Logger.log("MainTabActivity BroadcastReceiver messageReceiver :" + action);

        try {

            String tmpGuid = i.getStringExtra("guid");
            // Missing extras default to -2, which matches none of the routing values below.
            long rowId = i.getLongExtra("rowid", -2);
            int tmpItemType = i.getIntExtra("itemtype", -2);

            Logger.log("MainTabActivity BroadcastReceiver tmpGuid :" + tmpGuid);

            // Stays -1 when the guid is null or empty, so routing then depends on the itemtype
            // extra alone.
            int guiditemType = -1;
            if (!AppUtils.isNullOrEmpty(tmpGuid)) {
                guiditemType = MessageHelper.getItemTypeByGUID(tmpGuid);
            }



            // Type 4 routes to contacts, 3 to tasks and 1 to events. For example, itemtype -2 with
            // a guid of type 3 refreshes only the tasks fragment.
            if ((tmpItemType == 4)
                            || (guiditemType == 4)) {
                activity.contactsFragment.refreshByGuid(action, tmpGuid, tmpItemType, rowId);
            }

            if ((tmpItemType == 3)
                            || (guiditemType == 3)) {
                activity.tasksFragment.refreshByGuid(action, tmpGuid, tmpItemType, rowId);
            }

            if ((tmpItemType == 1)
                            || (guiditemType == 1)) {
                activity.eventsFragment.refreshByGuid(action, tmpGuid, tmpItemType, rowId);
            }

        } catch (Exception ex) {
            Logger.log("BroadcastReceiver Error: " + ex.getMessage());
        }
    }
}
