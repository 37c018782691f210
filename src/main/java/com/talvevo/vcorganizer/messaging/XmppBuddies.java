/*
 * Tracks roster buddies' presence and profiles over XMPP and mirrors them into the in-memory buddy
 * collections and local databases. The single instance is the roster listener that
 * NewConnectionListener attaches when a connection is made. That listener also fills the static
 * connection and roster fields read by addFriend, retrieveFriendList and removeFriend. Presence
 * changes flow through presenceChanged into updateBuddy, and either can start a debounced timer.
 * The timer's ResendTask reloads vCards and, when requested, resends offline messages.
 * presenceChanged ends by broadcasting ACTION_XMPP_PRESENCE_CHANGED.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.ContactDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Timer;

public class XmppBuddies implements org.jivesoftware.smack.RosterListener {
	private static XmppBuddies instance = null;
	/**
	 * Static so NewConnectionListener and ResendTask can reach it; set only by the first
	 * getInstance call.
	 */
	static Context context = null;
	static org.jivesoftware.smack.XMPPConnection connection = null;
	static ChatSettings accountSettings;
	static org.jivesoftware.smack.Roster roster = null;

	/**
	 * Set true only by startResendTimer(true) and cleared by ResendTask after it runs. While it is
	 * true, a ResendTask run resends offline messages.
	 */
	public boolean resendPending = false;
	/**
	 * Holds only the most recently scheduled timer; startResendTimer cancels it before making a
	 * new one.
	 */
	Timer resendTimer;

	/**
	 * Time of the last full friend-list refresh. NewConnectionListener reads and sets it to limit
	 * refreshes to once an hour.
	 */
	public static Calendar lastRosterLoad = null;

	private XmppBuddies(Context cnt) {
		context = cnt;
		accountSettings = ChatSettings.getInstance(cnt);
	}

	public static XmppBuddies getInstance(Context context) {
		if (instance == null) {
			instance = new XmppBuddies(context);
		}
		return instance;
	}

	/**
	 * Merges one presence report into the buddy record, creating the record when buddyMap has no
	 * entry for userId. A buddy that is new, or that reports a different photo id on an available
	 * presence, gets its vCard load time reset and a profile-only reload timer. The record is
	 * written to ContactDatabase when new or when isChanged reports a difference. An available
	 * presence from a buddy at client level 1 also sends device info.
	 */
	private void updateBuddy(String userId, String userFullId, String fromName,
			String statusMsg, int statusId, String photoId,
			boolean isVCClient, boolean isResponseToMySubscribe) {
		if (userId == null) {
			return;
		}

		Logger.log("XmppBuddies updateBuddy userId:" + userId);
		Logger.log("XmppBuddies updateBuddy userFullId:" + userFullId);
		Logger.log("XmppBuddies updateBuddy name:" + fromName);
		Logger.log("XmppBuddies updateBuddy statusMsg:" + statusMsg);
		Logger.log("XmppBuddies updateBuddy state:" + statusId);
		Logger.log("XmppBuddies updateBuddy photo:" + photoId);
		Logger.log("XmppBuddies updateBuddy isVCClient:" + isVCClient);

		boolean isNewBuddy = false;
		Buddy buddy;
		if (!MessageHelper.buddyMap.containsKey(userId)) {
			// Buddy not found, add new
			buddy = new Buddy(userId, fromName, statusMsg, statusId);
			MessageHelper.loadBuddy(context, buddy);
			Logger.log("XmppBuddies updateBuddy, add buddy count:"
					+ MessageHelper.buddyList.size());
			isNewBuddy = true;
		} else {
			buddy = MessageHelper.buddyMap.get(userId);
		}

		// Update status info
		int mainState;
		// From presenceChanged, isResponseToMySubscribe is presence.isAvailable(). An unavailable
		// report drops that device and takes the state from getFirstLocationState; an available
		// one records the device and uses its own state.
		if (!isResponseToMySubscribe) {
			// remove the buddy device
			buddy.removeLocation(userFullId);
			mainState = buddy.getFirstLocationState(statusId);
		} else {
			if (userFullId != null) {
				buddy.addOrUpdateLocation(userFullId, statusMsg, statusId,
						isVCClient);
			}
			mainState = statusId;
		}

		// Update Photo ID if there is change
		if (isNewBuddy
				|| (isResponseToMySubscribe && buddy.isPhotoChanged(photoId))) {
			Logger.log("Photo ID has changed old: " + buddy.getPhotoId());
			Logger.log("Photo ID has changed new: " + photoId);

			// Reset photo load timer to get new photo
			buddy.clearLastVCardLoad();

			buddy.setPhotoId(photoId);
			// Passing false keeps any pending resend untouched and only schedules a vCard reload.
			startResendTimer(false);
		} else
			Logger.log("Photo ID has not changed.");

		// Only update name if there is name
		if (!MessageHelper.isBlank(fromName))
			buddy.setName(fromName);

		buddy.setState(mainState);
		buddy.setStatusMessage(statusMsg);

		ContactDatabase vDb = new ContactDatabase(context);
		vDb.open();

		// Save to DB
		if (isNewBuddy) {
			// Add new buddy to database
			try {
				Logger.log("Add Buddy to db");
				vDb.saveBuddy(buddy);
			} catch (Exception e) {
				Logger.log("Error User Error:" + e.getMessage());
			}
		} else if (buddy.isChanged(fromName, statusMsg, mainState)) {
			// Save the buddy info to database
			Logger.log("Update Buddy to db");
			vDb.updateBuddy(buddy);
		}

		if (buddy.getVcClientLevel() == 1 && isResponseToMySubscribe) {
			SyncMessageSender.sendDeviceInfo(vDb, context, buddy.getUserId());
		}

		Logger.log("XmppBuddies updateBuddy, current status");
		buddy.logDetails();

		vDb.close();
	}

	public static void grantSubscription(String jid, org.jivesoftware.smack.XMPPConnection connection) {
		Logger.log("grantSubscription jid:" + jid);
		org.jivesoftware.smack.packet.Presence presence = new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.subscribed);
		sendPresence(jid, presence, connection);
	}

	private static void sendPresence(String jid, org.jivesoftware.smack.packet.Presence presence, org.jivesoftware.smack.XMPPConnection connection) {
		presence.setTo(jid);
		connection.sendPacket(presence);
	}

	/**
	 * Debounces: each call cancels the previous timer and schedules a fresh ResendTask 10 seconds
	 * out. Three calls 2 seconds apart run one task about 10 seconds after the last call. The
	 * resend flag is only raised here, never lowered, so a later false call keeps an earlier true.
	 */
	private void startResendTimer(boolean resend) {
		Logger.log("StartResendTimer:" + resend);
		try {
			// pending ON will trigger resend action
			// pending OFF will only reload buddy profiles
			if (!resendPending)
				resendPending = resend;

			if (resendTimer != null)
				resendTimer.cancel();
		} catch (Exception e) {
		}

		// Only logs; the task is scheduled anyway, and ResendTask repeats this check when it runs.
		if (ResendOfflineMessagesThread.bResending)
			Logger.log("Resending in progress, skip");

		try {
			resendTimer = new Timer();
			resendTimer.schedule(new ResendTask(this), 10000); // schedule in
																// 10 second

			Logger.log("StartResendTimer, scheduled in 10 sec");
		} catch (Exception e) {
			Logger.log("StartResendTimer Error:" + e.getMessage());
		}
	}

	public static void revokeSubscription(String jid, org.jivesoftware.smack.XMPPConnection connection) {
		Logger.log("revokeSubscription jid:" + jid);
		org.jivesoftware.smack.packet.Presence presence = new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.unsubscribed);
		sendPresence(jid, presence, connection);
	}

	public static void rejectSubscription(String jid, org.jivesoftware.smack.XMPPConnection connection) {
		Logger.log("rejectSubscription jid:" + jid);
		org.jivesoftware.smack.packet.Presence presence = new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.unsubscribed);
		sendPresence(jid, presence, connection);
	}

	public static void requestSubscription(String jid, org.jivesoftware.smack.XMPPConnection connection) {
		Logger.log("requestSubscription jid:" + jid);
		org.jivesoftware.smack.packet.Presence presence = new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.subscribe);
		sendPresence(jid, presence, connection);
	}

	/**
	 * Loads profiles only for buddies whose vCard has expired, pausing 100 ms between loads. It
	 * commits the TaskDatabase once after the loop and then broadcasts a presence change. An
	 * exception stops the loop and skips the commit and broadcast.
	 */
	final void loadVCards() {
		Logger.log("LoadVCards");

		try {
			TaskDatabase vDb = new TaskDatabase(context);
			vDb.open();

			for (int i = 0; i < MessageHelper.buddyList.size(); i++) {
				Buddy buddy = MessageHelper.buddyList.get(i);
				if (buddy.isVCardExpired()) {
					Logger.log("Loading Buddy VCard:" + buddy.getUserId());
					buddy.touchVCardLoad();
					BuddyViews.loadVCardProfile(context, buddy.getUserId(),
							buddy);
					vDb.updateBuddy(buddy);

					Thread.sleep(100);
				}
			}

			vDb.commit();
			vDb.close();

			Intent intent = new Intent(MainService.ACTION_XMPP_PRESENCE_CHANGED);
			context.sendBroadcast(intent);

		} catch (Exception e) {
			Logger.log("LoadVCards Error:" + e.getMessage());
		}
	}

	/**
	 * Calls addFriend for each saved notified address. The static roster must be set first, or
	 * every call does nothing.
	 */
	final void addSavedFriends() {
		for (String i : accountSettings.getNotifiedAddress().getItems()) {
			addFriend(i);
		}
	}

	/**
	 * Returns one BuddyStateUtils per roster entry, with status and state read from current
	 * presence, or an empty list when there is no live connection. Unknown buddies are created and
	 * loaded. If any were new, every buddy in buddyList is saved, not only the new ones.
	 */
	public ArrayList<BuddyStateUtils> retrieveFriendList() {
		final ArrayList<BuddyStateUtils> FriendsList = new ArrayList<BuddyStateUtils>();

		Logger.log("XmppBuddiex.retrieveFriendList");

		BuddyStateUtils tempBuddyState;

		if (connection == null || !connection.isConnected()) {
			return FriendsList;
		}

		try {
			org.jivesoftware.smack.Roster roster = connection.getRoster();

			boolean isNewBuddies = false;

			Logger.log("retrieveFriendList size: " + roster.getEntries().size());
			for (org.jivesoftware.smack.RosterEntry entry : roster.getEntries()) {
				String userID = MessageHelper.getUserId(entry.getUser());
				Logger.log("friend userID:" + userID);
				Buddy buddy = MessageHelper.getBuddy(userID);
				String status2 = retrieveStatus2(userID);
				// retrieveStatus2 gives "" and retrieveState2 gives 5 when the presence lookup
				// hits a null.
				int state = retrieveState2(userID);

				if (buddy == null) {
					isNewBuddies = true;
					Logger.log("New Buddy");

					String name = entry.getName();
					buddy = new Buddy(userID, name, status2, state);
					MessageHelper.loadBuddy(context, buddy);
				}

				buddy.setState(state);
				buddy.setStatusMessage(status2);

				buddy.logDetails();

				tempBuddyState = new BuddyStateUtils(userID, entry.getName(),
						buddy.getStatusMessage(), buddy.getState());
				FriendsList.add(tempBuddyState);
			}
			Logger.log("retrieveFriendList COMM.mBuddyArray.size(): "
					+ MessageHelper.buddyList.size());
			Logger.log("isNewBuddies:" + isNewBuddies);

			if (isNewBuddies) {
				// There is new buddies
				Logger.log("retrieveFriendList, there is new buddies, add to db");
				TaskDatabase vDb = new TaskDatabase(context);
				vDb.open();

				for (Buddy b : MessageHelper.buddyList)
					vDb.saveBuddy(b);

				vDb.close();
			}

		} catch (Exception e) {
			com.talvevo.vcorganizer.messaging.Logger.logWarning("Failed to retrieve Xmpp Friend list", e);
		}

		return FriendsList;
	}

	// Set up roster listening whenever a new connection is made.
	public void registerListener(XmppConnectionHolder xmppConn) {
		xmppConn.addConnectionCallback(new NewConnectionListener(this));
	}

	/**
	 * Does nothing until NewConnectionListener has set the roster. An unknown jid gets a new
	 * roster entry named by its bare address, followed by a friend-list refresh. A known jid gets
	 * presence packets chosen by its subscription type.
	 */
	public void addFriend(String jid) {
		Logger.log("addFriend:" + jid);

		if (roster != null) {
			NetworkUtils.addToInviteList(context, jid);

			if (!roster.contains(jid)) {
				try {
					roster.createEntry(jid,
							org.jivesoftware.smack.util.StringUtils.parseBareAddress(jid), null);
					retrieveFriendList();

				} catch (org.jivesoftware.smack.XMPPException e) {
					System.err.println("Error in adding friend "
							+ e.getMessage());
				}
			} else {
				org.jivesoftware.smack.packet.RosterPacket.ItemType rosterEntry = roster.getEntry(jid).getType();
				Logger.log("addFriend rosterEntry type:" + rosterEntry);
				// from or both: request only; to: grant only; none: grant, then request; any other
				// type: nothing is sent.
				switch (rosterEntry) {
				case from:
				case both:
					break;
				case to:
					grantSubscription(jid, connection);
					return;
				case none:
					grantSubscription(jid, connection);
					break;
				default:
					return;
				}
				requestSubscription(jid, connection);
			}
		}
	}

	@Override
	public void entriesAdded(Collection<String> arg0) {
	}

	@Override
	public void presenceChanged(org.jivesoftware.smack.packet.Presence presence) {
		Logger.log("XmppBuddies presenceChanged getFrom: " + presence.getFrom());
		Logger.log("XmppBuddies presenceChanged getStatus: " + presence.getStatus());
		Logger.log("XmppBuddies presenceChanged xml: " + presence.toXML());

		String MSG_VC = (String) presence.getProperty("MSG_VC");
		Logger.log("XmppBuddies presenceChanged getProperty MSG_VC:" + MSG_VC);

		String userID = org.jivesoftware.smack.util.StringUtils.parseBareAddress(presence.getFrom());

		int state = BuddyViews.getPresenceMode(presence.getMode(),
				presence.isAvailable());

		String fullId = presence.getFrom();
		String statusMsg = presence.getStatus();
		String photoId = MessageHelper.getXmlTagContent(presence.toXML(), "photo");

		// True only when the MSG_VC property is exactly "1"; a missing property gives false.
		boolean isVCClient = AppUtils.isEqualNullSafe((String) presence.getProperty("MSG_VC"), "1");

		// Check if the buddy needs a resend
		try {
			String bareID = MessageHelper.getUserId(userID);
			Buddy buddy = MessageHelper.getBuddy(bareID);

			if (buddy != null) {
				int currentStatus = BuddyViews.getPresenceMode(
						presence.getMode(), presence.isAvailable());

				Logger.log("XmppBuddies check if buddy need resend currentStatus: "
						+ currentStatus);
				Logger.log("XmppBuddies check if buddy need resend buddy.getState(): "
						+ buddy.getState());

				// Compares the new presence with the state stored before updateBuddy runs further
				// down, so the transition is seen before it is overwritten.
				if (currentStatus == 0 && buddy.getState() != 0) {
					// Buddy has just become online
					buddy.sortOrder = 0; // Set it to the first position

					Logger.log("User need to check for resend of messages, isVCClient:"
							+ isVCClient);

					buddy.needResend = true;
					buddy.lastSeen = Calendar.getInstance();

					TaskDatabase vDb = new TaskDatabase(context);
					vDb.open();

					vDb.saveBuddyStatus(buddy);
					vDb.close();

					// Start Timer
					startResendTimer(true);
				}

				// Save the new lastSeen if buddy has been offline from online
				if (currentStatus == 5 && buddy.getState() == 0) {
					// Only an online-to-offline change stamps lastSeen here; other changes leave
					// it as it was.
					buddy.lastSeen = Calendar.getInstance();

					TaskDatabase vDb = new TaskDatabase(context);
					vDb.open();

					vDb.saveBuddyStatus(buddy);
					vDb.close();
				}
			} else {
				Logger.log("Cannot find buddy in the list, ignore");
			}
		} catch (Exception e) {
			Logger.log("presenceChanged, check for resend error:"
					+ e.getMessage());
		}

		// The name argument is null, so updateBuddy keeps the stored name.
		updateBuddy(userID, fullId, null, statusMsg, state, photoId,
				isVCClient, presence.isAvailable());

		Intent intent = new Intent(MainService.ACTION_XMPP_PRESENCE_CHANGED);
		intent.putExtra("userid", userID);
		intent.putExtra("fullid", presence.getFrom());
		intent.putExtra("state", BuddyViews.getPresenceMode(
				presence.getMode(), presence.isAvailable()));
		intent.putExtra("status", presence.getStatus());
		intent.putExtra("photo",
				MessageHelper.getXmlTagContent(presence.toXML(), "photo"));
		context.sendBroadcast(intent);
	}

	@Override
	public void entriesUpdated(Collection<String> arg0) {
	}

	/**
	 * Returns true when there is no roster yet, or when any saved notified address currently shows
	 * an available presence; otherwise false.
	 */
	public boolean hasPendingRequests() {
		if (roster != null) {
			for (String j : accountSettings.getNotifiedAddress().getItems()) {
				if (roster.getPresence(j).isAvailable())
					return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when authenticated, the entry exists and removeEntry throws no
	 * XMPPException. The invite-list entry is removed before the roster entry.
	 */
	public boolean removeFriend(String userId) {
		Logger.log("removeFriend userID:" + userId);

		if (connection != null && connection.isAuthenticated()) {
			org.jivesoftware.smack.Roster roster = connection.getRoster();
			if (roster.contains(userId)) {
				try {
					NetworkUtils.removeFromInviteList(context, userId);

					roster.removeEntry(roster.getEntry(userId));
					return true;
				} catch (org.jivesoftware.smack.XMPPException e) {
					System.err.println("Error in removing friend "
							+ e.getMessage());
					return false;
				}
			} else
				return false;
		} else
			return false;
	}

	/**
	 * Never returns null: a missing status or a null in the lookup chain yields "".
	 */
	String retrieveStatus2(String userID) {
		String status = null;
		try {
			status = connection.getRoster().getPresence(userID).getStatus();
		} catch (NullPointerException npe) {
			com.talvevo.vcorganizer.messaging.Logger.logError(
					"Invalid connection or user in retrieveStatus() - NPE", npe);
		}
		if (status == null) {
			status = "";
		}
		return status;
	}

	@Override
	public void entriesDeleted(Collection<String> arg0) {
	}

	/**
	 * A null anywhere in the lookup chain, such as no connection, returns 5.
	 */
	public int retrieveState2(String userID) {
		try {
			org.jivesoftware.smack.packet.Presence presence = connection.getRoster()
					.getPresence(userID);
			return BuddyViews.getPresenceMode(
					presence.getMode(), presence.isAvailable());
		} catch (NullPointerException npe) {
			com.talvevo.vcorganizer.messaging.Logger.logError("retrieveState(): Invalid connection or user - NPE",
					npe);
			return 5;
		}
	}
}
