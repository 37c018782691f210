/*
 * Reacts to a new XMPP connection. It publishes the connection and its roster through XmppBuddies'
 * static fields, re-adds saved friends and attaches presence and roster listeners. It then
 * refreshes the friend list at most once an hour.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

import java.util.Calendar;

class NewConnectionListener extends ConnectionCallback {
	final XmppBuddies owner;

	NewConnectionListener(XmppBuddies owner) {
		this.owner = owner;
	}

	@Override
	public void onConnected(org.jivesoftware.smack.XMPPConnection connection) {
		Logger.log("XmppBuddies newConnection");
		// Set before addSavedFriends, because addFriend does nothing while the shared roster is
		// null.
		XmppBuddies.connection = connection;
		XmppBuddies.roster = connection.getRoster();
		owner.addSavedFriends();

		PresencePacketListener packetListener = new PresencePacketListener(connection,
				XmppBuddies.accountSettings, XmppBuddies.context);
		org.jivesoftware.smack.filter.PacketTypeFilter packetFilters = new org.jivesoftware.smack.filter.PacketTypeFilter(org.jivesoftware.smack.packet.Presence.class);
		connection.addPacketListener(packetListener, packetFilters);

		// The window is 3600 * 1000 ms: with a last load 30 minutes ago the refresh is skipped,
		// and at 61 minutes it runs. The timestamp is static, so the window spans reconnections.
		try {
			connection.getRoster().addRosterListener(owner);

			// load roster at most once an hour
			if (XmppBuddies.lastRosterLoad != null
					&& (Calendar.getInstance().getTimeInMillis() - XmppBuddies.lastRosterLoad
							.getTimeInMillis()) <= (3600 * 1000 * 1)) {
				Logger.log("XmppBuddies registerListener, skip retrieveFriendList");
			} else {
				Logger.log("XmppBuddies registerListener, retrieveFriendList");
				owner.retrieveFriendList();
				XmppBuddies.lastRosterLoad = Calendar.getInstance();
			}

		} catch (Exception e) {
			com.talvevo.vcorganizer.messaging.Logger.logError("Failed to setup XMPP friend list roster.", e);
		}
	}
}
