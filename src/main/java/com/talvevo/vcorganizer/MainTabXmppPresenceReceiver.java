/*
 * Broadcast receiver that logs every action it gets and, for the presence-changed action, reloads
 * presence and refreshes both the contact list and the conversation list of the activity. Other
 * actions are ignored.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.messaging.MainService;

class MainTabXmppPresenceReceiver extends BroadcastReceiver {
  final MainTabActivity activity;

  MainTabXmppPresenceReceiver(MainTabActivity activity) {
	  super();
	  this.activity =  activity;
  }
  @Override
  public void onReceive(Context context, Intent intent) {
      try {
          String action = intent.getAction();

          Logger.log("MainTabActivity BroadcastReceiver mXmppreceiver:" + action);

          // A null action throws here, and the exception is caught and logged.
          if(action.equals(MainService.ACTION_XMPP_PRESENCE_CHANGED)) {
           	Logger.log("ACTION_XMPP_PRESENCE_CHANGED");
      		activity.contactListView.reloadPresence();
      		activity.contactListView.refresh(false);
       		activity.conversationListView.reloadPresence();
       		activity.conversationListView.refresh(false);
          }
          
      } catch (Exception e) {
          Logger.log("onReceive mXmppreceiver Error:" + e.getMessage());
      }
  }
}
