/*
 * Reacts to incoming XMPP presence packets of type subscribe and unsubscribe. Other types, and
 * presences with no type, get nothing beyond debug logging. Roster lookups go through the
 * XmppConnectionHolder singleton, and pending requests live in MessageHelper's subscription list.
 * ChatSettings.requiresManualApproval decides whether requests are handled automatically.
 * Notifications go through BuddyViews, with a TaskDatabase opened and closed around each one, and
 * an ACTION_XMPP_SUBSCRIBE broadcast follows handling. Exceptions end in a log line instead of
 * reaching Smack.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.TaskDatabase;

class PresencePacketListener implements
		org.jivesoftware.smack.PacketListener {

	private final org.jivesoftware.smack.XMPPConnection connection;
	private final ChatSettings settings;

	private final Context context;
	
	public PresencePacketListener(org.jivesoftware.smack.XMPPConnection connection,
			ChatSettings settings, Context context) {
		this.connection = connection;
		this.settings = settings;
		this.context = context;
	}

	@Override
	public void processPacket(org.jivesoftware.smack.packet.Packet packet) {
		try {
			// A packet that is not a Presence fails this cast, and the outer catch logs it.
			org.jivesoftware.smack.packet.Presence presence = (org.jivesoftware.smack.packet.Presence) packet;
			if(Logger.isEnabled()) {
				// Diagnostics have their own catch, so a failure while logging cannot stop the
				// handling below.
				try {
					Logger.log("PresencePacketListener:" + packet.toXML());
					Logger.log("PresencePacketListener presence.getType():" + presence.getType());
					if(XmppConnectionHolder.getInstance(context).getConnection().getRoster().getEntry(presence.getFrom()) == null) {
						Logger.log("PresencePacketListener presence.getEntry() is null");
					} else {
						Logger.log("PresencePacketListener presence.getEntry():" + XmppConnectionHolder.getInstance(context).getConnection().getRoster().getEntry(presence.getFrom()).getType());
					}
				}
				catch(Exception ex) {
					// do nothing
				}
			}

			// Returning on a null type here keeps the equals calls below from throwing.
			if (presence.getType() == null) {
				return;
			}

			// The bare address, without resource, is only logged; every lookup and call below uses
			// the full getFrom value.
			String fromJID = org.jivesoftware.smack.util.StringUtils.parseBareAddress(presence.getFrom());

			org.jivesoftware.smack.RosterEntry rosterEntry;
			org.jivesoftware.smack.packet.RosterPacket.ItemType itemType;

			try {
                if(Logger.isEnabled()) {
                    Logger.log("PresencePacketListener fromJID:" + fromJID);
                    Logger.log("PresencePacketListener status:" + presence.getStatus());
                    Logger.log("PresencePacketListener getXmlns:" + presence.getXmlns());
                    Logger.log("PresencePacketListener getProperty MSG_VC:" + (String) presence.getProperty("MSG_VC"));
                }
            }
            catch(Exception ex) {
				// ignore
            }
			
			if (presence.getType().equals(org.jivesoftware.smack.packet.Presence.Type.unsubscribe)) {
				// Runs for every unsubscribe, before the pending-request check and whatever its
				// outcome.
				NetworkUtils.handleUnsubscribe(this.context,
						presence.getFrom());
				// The roster is consulted only when no pending request exists for this presence. A
				// missing entry or type none ends this part with no notification.
				if (!MessageHelper
						.isSubscriptionExist(presence)) {
					rosterEntry = XmppConnectionHolder
							.getInstance(context)
	        					.getConnection()
 	        					.getRoster()
 	        					.getEntry(presence.getFrom());
                    itemType = null;

                    if(rosterEntry != null) {
                        itemType = rosterEntry.getType();
						Logger.log("PresencePacketListener unsubscribe type:" + itemType);
                    }

					if (itemType != null && itemType != org.jivesoftware.smack.packet.RosterPacket.ItemType.none) {
						String from = presence.getFrom();
						String body = context
								.getString(R.string.unsubscribed);
						TaskDatabase db = null;
						try {
							db = new TaskDatabase(
									context);
							db.open();
							AppUtils.initCommon(context, db);

							// The call takes the database, so it is opened and initCommon is run
							// first; the body is the localized unsubscribed text.
							BuddyViews.showBuddyMessageNotification(db, context, null, from, -1, null, body);

							db.flush();
							db.close();
						} catch (Exception ex) {
							// On failure the database is closed quietly, and nothing is logged.
							if (db != null) {
								try {
									db.close();
								} catch (Exception closeEx) {
									// ignore
								}
							}
						}
						// Runs whether or not the notification succeeded, since the catch above
						// does not return.
						MessageHelper.deleteSubscription(presence
								.getFrom());
						Intent intent = new Intent(
								MainService.ACTION_XMPP_SUBSCRIBE);
						this.context.sendBroadcast(intent);
					}
				}
				try {
					// With automatic handling, a roster entry of any type except none has its
					// subscription rejected. Type none returns from processPacket at once, and a
					// missing entry does nothing.
					if (!ChatSettings.getInstance(this.context).requiresManualApproval()) {
						org.jivesoftware.smack.packet.RosterPacket.ItemType itemType2;
                        rosterEntry = XmppConnectionHolder
								.getInstance(context)
        						.getConnection()
        						.getRoster()
        						.getEntry(presence.getFrom());
                        itemType2 = null;
                        if(rosterEntry != null) {
                            itemType2 = rosterEntry.getType();
                            Logger.log("PresencePacketListener auto unsubscribe type:" + itemType2);
                        }
						if (itemType2 != null) {
							if(itemType2 == org.jivesoftware.smack.packet.RosterPacket.ItemType.none) {
								return;
							}
							XmppConnectionHolder
									.getInstance(context)
            						.rejectSubscription(presence.getFrom());
							Logger.log("PresencePacketListener subscription rejected");
						}
					}
				} catch (Exception e) {
					Logger.log("PresencePacketListener reject Error:"
							+ e.getMessage());
				}
			} else if (presence.getType().equals(
					org.jivesoftware.smack.packet.Presence.Type.subscribe)) {
				// A request that is already pending is neither recorded nor notified again, and no
				// broadcast is sent for it.
				if (!MessageHelper
						.isSubscriptionExist(presence)) {

					boolean processed = false;
					try {
						if (!ChatSettings.getInstance(this.context)
								.requiresManualApproval()) {
							Logger.log("PresencePacketListener checking auto accept (subscribe).");
							rosterEntry = XmppConnectionHolder
									.getInstance(context)
            						.getConnection()
            						.getRoster()
            						.getEntry(presence.getFrom());
                            itemType = null;
                            if(rosterEntry != null) {
                                itemType = rosterEntry.getType();
                                Logger.log("PresencePacketListener checking auto accept type:" + itemType);
                            }

							// Auto-accept needs a roster entry of type both, from or to, and a
							// sender that NetworkUtils knows as a buddy. An exception here leaves
							// processed false, so the request falls through to manual handling.
							if ((itemType == org.jivesoftware.smack.packet.RosterPacket.ItemType.both
									|| itemType == org.jivesoftware.smack.packet.RosterPacket.ItemType.from || itemType == org.jivesoftware.smack.packet.RosterPacket.ItemType.to)
									&& NetworkUtils
											.isKnownBuddy(this.context,
													presence.getFrom())) {
								XmppConnectionHolder
										.getInstance(context)
                						.acceptSubscription(presence.getFrom());
								processed = true;
								Logger.log("PresencePacketListener Auto Accepted");
							}
						}
					} catch (Exception ex) {
						Logger.log("PresencePacketListener Auto Accept Error:"
								+ ex.getMessage());
					}
					if (!processed) {
						if (presence.getType().equals(
								org.jivesoftware.smack.packet.Presence.Type.subscribe)) {
							// The count formatted into the notification is read after
							// addSubscription, from MessageHelper.subscriptions.
							MessageHelper
									.addSubscription(presence);
							String from = String.format(
									this.context
											.getString(R.string.subscribe_request_msg),
									Integer.toString(MessageHelper.subscriptions
											.size()));
							String body = this.context
									.getString(R.string.subscribe_request);
							TaskDatabase db = null;
							try {
								db = new TaskDatabase(
										context);
								db.open();
								AppUtils.initCommon(context, db);

								BuddyViews.showBuddyMessageNotification(db, context, null, from, -1, null, body);

								db.flush();
								db.close();
							} catch (Exception ex) {
								Logger.log("PresencePacketListener notification Error:"
										+ ex.getMessage());
								if (db != null) {
									try {
										db.close();
									} catch (Exception closeEx) {
										// ignore
									}
								}
							}
						}
					}
					// Sent for both auto-accepted and queued requests.
					Intent intent = new Intent(
							MainService.ACTION_XMPP_SUBSCRIBE);
					this.context.sendBroadcast(intent);
				}
			}
		} catch (Exception ex) {
			Logger.log("PresencePacketListener Error:"
					+ ex.getMessage());
		}
	}

}
