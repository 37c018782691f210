package com.talvevo.vcorganizer.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.widget.Toast;

import com.talvevo.vcorganizer.AppSettings;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.AttachSyncEntity;
import com.talvevo.vcorganizer.AttachmentUtils;
import com.talvevo.vcorganizer.FolderItem;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.MachineEntity;
import com.talvevo.vcorganizer.MessageEntity;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.SyncConnection;
import com.talvevo.vcorganizer.SyncReplyTask;
import com.talvevo.vcorganizer.SyncSession;
import com.talvevo.vcorganizer.SyncSessionManager;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.TaskRecord;

import java.util.ArrayList;

public class SyncMessageSender {
	/**
	 * Platform line separator, read once from the system properties when the class is loaded.
	 */
	public static final String lineSeparator = System.getProperty("line.separator");

	/**
	 * Passes a null user list, so sendItemToUserList reads the item's shared user ids from the
	 * database itself; sync type is fixed at 1. Returns how many recipients got a stored message
	 * row (id > 0).
	 */
	public static int sendItem(TaskDatabase db, int itemType,
							   long row_id,
							   Context ctx, int readwrite)
	{
		return sendItemToUserList(db,null, itemType, row_id,
				ctx, readwrite, 1);
	}

	/**
	 * Sends a comment on an item to every user that MessageHelper.getAllSharedUserForSend returns
	 * for it (called with true here, false in sendItemWhenUpdate). The result is the number of
	 * recipients for whom a message row was created, 0 when nobody shares the item.
	 */
	public static int sendItemComment(TaskDatabase db, int nitemtype, long nrowid,
									  String message, int readwrite, long nIDRelate, String msg_attach)
	{
		ArrayList<String> all_users = new ArrayList<String>();

		Logger.log("sendVCOItemComment itemType:" + nitemtype);
		Logger.log("sendVCOItemComment comment:" + message );

		//first, get all the shared user, they can receive comment.
		ArrayList<SharedUser> all_UserInfo = new ArrayList<SharedUser>();
		MessageHelper.getAllSharedUserForSend(db,nitemtype,nrowid,all_UserInfo,true);

		for (int i=0;i<all_UserInfo.size();i++) {
			all_users.add(all_UserInfo.get(i).userId);
		}

		Logger.log("sendVCOItemComment all_users.size():" + all_users.size());

		// The guid is read for the commented item (nitemtype, nrowid), while the row id passed on
		// below is nIDRelate and the item type is fixed at 6.
		String guid = db.getItemGuid(nitemtype,nrowid);
		String share_id = AppUtils.getItemShareId(db.context);
		String myvcid = MessageHelper.buildVciId(db.context,
				ChatSettings.getInstance(db.context).getUserId());
		// Sender id is null here, so addSendMessageWithDelay fills in the current user's id for
		// each copy.
		int nCount = sendItemToEachUser(db,all_users,6,
				nIDRelate,db.context,readwrite,message,guid,
				share_id,null,1,msg_attach,myvcid, null);

		return nCount;
	}

	/**
	 * Re-sends a comment that is already stored as a message row: it loads the row, reads the
	 * commented item's type and row id from the message's relatedXml, and sends the stored text
	 * and attachment to all_users with action 7. Returns the count of recipients reached, or 0 on
	 * any lookup or validation failure.
	 */
	public static int shareItemComment(TaskDatabase db, long lRowID,
							  ArrayList<String> all_users)
	{
		//get the comment
		MessageEntity me = new MessageEntity();
		String strErr;

		// Row ids of 0 or below skip the load entirely and end in the log-and-return-0 path at the
		// bottom.
		if (lRowID>0) {
			db.loadMessage(lRowID,me);

			String guid;
			String item_share_id;
			String comment;
			String sender_id;
			try {
				// A missing tag or a non-numeric value makes one of the parse calls throw; the
				// catch below then logs and returns 0, so callers never see the exception.
				String comment_itemrowid_value = AppUtils.extractVcTagValue(me.relatedXml, "_id");
				int comment_itemtype = Integer.parseInt(AppUtils.extractVcTagValue(me.relatedXml, "itemtype"));
				long comment_itemrowid = Long.parseLong(comment_itemrowid_value);

				// Both parsed values must be positive; for example itemtype "3" with _id "0" stops
				// here with 0.
				if (comment_itemtype<=0 || comment_itemrowid<=0) {
					Logger.log("shareVCOItemComment Invalid ItemType and ItemId");
					return 0;
				}

				guid  = db.getItemGuid(comment_itemtype,comment_itemrowid);
				item_share_id = AppUtils.getItemShareId(db.context);
				comment  = me.message;
				// The original author's id is kept so addSendMessageWithDelay does not overwrite
				// it with the current user, because it only fills senderId when it is empty.
				sender_id = me.senderId;
			}
			catch(Exception err) {
				strErr = "shareVCOItemComment Get Item Type Error:" + err.getMessage();
				Logger.log(strErr);
				return 0;
			}

			// All three values must be non-empty; if any is missing the code drops to the error
			// message below and returns 0 without sending.
			if (!AppUtils.isNullOrEmpty(guid) && !AppUtils.isNullOrEmpty(item_share_id) && !AppUtils.isNullOrEmpty(comment) ) {
				String myvcid = MessageHelper.buildVciId(db.context,
						ChatSettings.getInstance(db.context).getUserId());

				return sendItemToEachUser(db,all_users,6,
						lRowID,db.context,7,comment,guid,
						item_share_id,sender_id,1,me.attachment,myvcid, null);
			}
			strErr = "shareVCOItemComment Invalid guid, comment or share_id";
		}
		else {
			strErr = "Invalid message row_id, message not sent";
		}
		Logger.log(strErr);

		return 0;
	}

	/**
	 * Sends a group message. The owner id and the group name are both cut out of `to`; when the
	 * current user is the owner, every member of that group gets a copy, otherwise only the owner
	 * does. Returns -1 after a toast when the group or the owner cannot be found, otherwise 1,
	 * whatever the per-user send results were.
	 */
	public static int sendGroupBroadcast(TaskDatabase db, String message,
										 String to, String msg_attach)
	{
		ArrayList<String> all_users = new ArrayList<String>();

		Logger.log("sendGroupBoardcast group_guid:" + to );
		String group_owner = MessageHelper.extractBetweenDashAndSpace(to);
		Logger.log("sendGroupBoardcast group_owner:" + group_owner);
		String item_share_id   = AppUtils.getItemShareId(db.context);
		// One timestamp is taken before the loop so every recipient's copy carries the same sender
		// time.
		String dt_now          = AppUtils.getUtcTimestamp();
		String my_id       	= ChatSettings.getInstance(db.context).getUserId();
		String myvcid      	= MessageHelper.buildVciId(db.context, my_id);

		// Null-safe equality, so a null user id only matches a null owner.
		if (AppUtils.isEqualNullSafe(my_id,group_owner)) {
			//I am the owner, send to every member of the group

			BuddyGroup bgroup = null;

			GroupStore store = GroupStore.getInstance(db.context);
			// Groups are loaded before the lookup so findGroup searches the stored list rather
			// than whatever was in memory.
			store.loadGroups();

			String group_name = MessageHelper.stripFirstWord(to);

			bgroup = store.findGroup(group_name);
			if (bgroup==null) {
				Toast.makeText(db.context, "Group Not Found:" + group_name, Toast.LENGTH_SHORT).show();
				return -1;
			}

			int nmember_count = bgroup.members.size();
			Logger.log("sendGroupBoardcast member count:" + nmember_count);

			for (int i = 0; i < nmember_count; i++) {
				all_users.add(bgroup.members.get(i).getUserId());
			}

		}
		else {
			// the message should be send to the owner only
			Buddy bdy = MessageHelper.getBuddy(group_owner);
			// A non-owner can only reach the owner if the owner is a known buddy; otherwise
			// nothing is sent and -1 is returned.
			if (bdy==null) {
				Toast.makeText(db.context, "Group Owner is not in your member list. Message is not sent.", Toast.LENGTH_SHORT).show();
				return -1;
			}
			else {
				all_users.add(group_owner);
			}

		}

		for (int xi=0;xi<all_users.size();xi++) {

			Logger.log("Sending to Group Member:" + all_users.get(xi));

			// Item type 10 makes sendItemToUserWithFlags skip the per-receiver machine and folder
			// lookup; the row id is -1, the action 16, the full `to` string travels as the guid
			// and the current user as sender. Return values are ignored here.
			sendItemToUser(db, all_users.get(xi), 10, -1L, 16,
					message, to, item_share_id, my_id, 1, -9999L, msg_attach, myvcid, dt_now, null);
		}

		return 1;
	}

	/**
	 * Marks an item as shared and sends it to a user list. A null all_users is replaced by the ids
	 * read from the item's table; an empty list ends with 0 sent. No message text or sender id is
	 * passed, so each copy carries only the item.
	 */
	public static int sendItemToUserList(TaskDatabase db, ArrayList<String>
			all_users, int nitemtype,
										 long nrowid, Context ctx, int readwrite, int syncType) {
		String item_share_id   = null;

		int nCount = 0 ;

		Logger.log("sendVCOItem itemType:" + nitemtype);

		if (all_users == null) {
			all_users = new ArrayList<String>();
			db.getSharedUserIds(AppUtils.getTableName(nitemtype), nrowid,
					all_users);
		}

		String tablename = AppUtils.getTableName(nitemtype);
		String guid  = db.getItemGuid(nitemtype,nrowid);
		item_share_id = AppUtils.getItemShareId(ctx);

		// Only readwrite values 0 and 1 update item_share_mode to 1 and item_share_login to the
		// current user; other values such as 8 leave both columns as they are.
		if (readwrite==0 || readwrite==1) {
			db.updateIntColumn(tablename,nrowid,"item_share_mode",1);
			db.updateStringColumn(tablename,nrowid,"item_share_login",ChatSettings.getInstance(db.context).getUserId());
			Logger.log("sendVCOItem Update item share mode");
		}

		// Returns the count from sendItemToEachUser, i.e. recipients whose message row was
		// created.
		nCount = sendItemToEachUser(db,all_users,nitemtype,
				nrowid,ctx,
				readwrite,null,
				guid,item_share_id,null,
				syncType,null,null, null);

		return nCount;
	}

	/**
	 * Sends the same item to each id in all_users and counts the positive row ids returned.
	 * all_users must not be null, since size() is read before the loop; an empty list returns 0.
	 * Each call uses -9999L as target folder row id, the value also used by the other shared-user
	 * send paths in this file.
	 */
	public static int sendItemToEachUser(TaskDatabase db, ArrayList<String>
			all_users, int nitemtype,
										 long nrowid, Context ctx, int readwrite, String message, String guid, String item_share_id,
										 String sender_id, int sync_type, String msg_attach, String sender_vcid, AttachSyncEntity file_meta) {
		int nCount = 0;

		Logger.log("sendVCOItem all_users.size():" + all_users.size() );
		//every user gets the same time stamp
		final String dt_now = AppUtils.getUtcTimestamp();

		for (int x_id=0;x_id<all_users.size();x_id++) {
			long msg_id=sendItemToUser(db, all_users.get(x_id), nitemtype,
					nrowid, readwrite, message, guid, item_share_id,sender_id,sync_type,-9999L,msg_attach,
					sender_vcid,dt_now, file_meta);

			// sendItemToUser returns -1 on every failure path, so only positive ids are counted.
			if (msg_id > 0) {
				nCount = nCount + 1;
			}
		}

		return nCount;
	}

	/**
	 * Returns the smallest argument that is zero or greater, or Integer.MAX_VALUE when there is
	 * none, including when called with no arguments. For example (5, -1, 3) gives 3, and (-2, -7)
	 * gives Integer.MAX_VALUE.
	 */
	public static int minNonNegative(int... values)
	{
		int min = Integer.MAX_VALUE;

		for (int value : values)
		{
			if (value >= 0 && value < min)
			{
				min = value;
			}
		}

		return min;
	}

	/**
	 * Convenience overload of sendItemToUserWithFlags with no comment info, skip_last_message
	 * false and message_xml null, so the item XML is always rebuilt for the receiver unless
	 * itemtype is 10.
	 */
	public static long sendItemToUser(
			TaskDatabase dbV,
			String strSendTo,
			int itemtype,
			long itemrowid,
			int messageAction,
			String strMessage,
			String guid,
			String item_share_id,
			String sender_id,
			int sync_type,
			long target_folder_rowid,
			String msg_attach,
			String sender_vcid,
			String sender_dt_now,
			AttachSyncEntity v2v_file_meta
	) {
		return sendItemToUserWithFlags(
				dbV,
				strSendTo,
				itemtype,
				itemrowid,
				messageAction,
				strMessage,
				guid,
				item_share_id,
				sender_id,
				sync_type,
				target_folder_rowid,
				null,
				false,
				null,
				msg_attach,
				sender_vcid,
				sender_dt_now,
				v2v_file_meta
		);
	}

	/**
	 * Core per-recipient send. It fills a MessageEntity from the arguments, builds the item XML
	 * for the receiver's machine and folder (or takes message_xml as given), hides the previous
	 * send of the same item, stores the row with status 0 and dispatches it, or stores it with
	 * status 6 when it cannot go out now. Returns the new row id, or -1 for a blank recipient, a
	 * license block on sync type 2, or any exception.
	 */
	public static long sendItemToUserWithFlags(
			TaskDatabase dbV,
			String strSendTo,
			int itemtype,
			long itemrowid,
			int messageAction,
			String strMessage,
			String guid,
			String item_share_id,
			String sender_id,
			int sync_type,
			long target_folder_rowid,
			String COMMENTINFO,
			boolean skip_last_message,
			String message_xml,
			String msg_attach,
			String sender_vcid,
			String sender_dt_now,
			AttachSyncEntity v2v_file_meta
	) {

		Logger.log("sendVCOItem2IndividualUser userid:" + strSendTo);

		if (AppUtils.isNullOrEmpty(strSendTo)) {
			return -1;
		}

		// The license check applies only to sync type 2 messages; sync type 1 shares pass without
		// it.
		if (sync_type==2 && AppUtils.requireLicenseForUse(null, dbV)) {
			return -1;
		}

		try {
			final Context context = dbV.context;
			String me_userid     = ChatSettings.getInstance(context).getUserId();
			MessageEntity me = new MessageEntity();

			me.itemRowId = itemrowid;
			me.itemType = itemtype;
			me.message = strMessage;
			me.senderId = sender_id;
			me.messageAction = messageAction;
			me.attachment = msg_attach;

			me.syncType = sync_type;
			me.senderVcId = sender_vcid;
			me.senderTimestamp = sender_dt_now;
			me.fileMeta = v2v_file_meta;

			// isStatusCompleted is true only for action 1; every other action stores false.
			if (me.messageAction == 1) {
				me.isStatusCompleted = true;
			} else {
				me.isStatusCompleted = false;
			}

			me.itemGuid = guid;
			me.shareId = item_share_id;

			// Receiver-specific XML is built only when no XML was supplied and the item is not
			// type 10 (group broadcasts).
			if (message_xml == null && itemtype != 10) {
				//build the item message with the receiver's machine and folder
				Buddy bdy = MessageHelper.getBuddy(strSendTo);

				// If getBuddy returns null the inner catch only covers the machine name; reading
				// bdy.folderId then throws, and the outer catch returns -1.
				String machine_name = null;
				try {
					machine_name = bdy.machineName;
				} catch (Exception err) {
					Logger.log("Get Machine Name Error:" + err.getMessage());
				}

				String folder_id = bdy.folderId;

				dbV.fillItemMessage(me, target_folder_rowid, machine_name, COMMENTINFO, folder_id);
			} else {
				me.messageXml = message_xml;
			}

			// build() must run after every field above is set, including messageXml from either
			// branch.
			me.build();

			// Actions 11 and 1005 keep earlier sends of the same item; all other actions go
			// through cancelPreviousSend first.
			if (messageAction == 11
					|| messageAction == 1005) {
				Logger.log("Outlook Sync Item, skip the process of cancelling the previous send.");
			} else {
				//hide the previous send of the same item to this user
				dbV.cancelPreviousSend(me, strSendTo);
			}

			long newID;
			// skip_last_message forces the immediate path even when canSendNow refuses. In the
			// immediate path the row is stored with status 0 and its id is handed to MainService
			// in an ACTION_SEND intent; otherwise it is stored with status 6 and only the UI
			// update broadcast goes out.
			if (skip_last_message || MessageHelper.canSendNow(context, strSendTo, me)) {

				newID = addSendMessage(dbV, me_userid, strSendTo, me, 0);
				MessageHelper.broadcastMessageUpdate(context, strSendTo, me.itemGuid, true);

				Intent intent = new Intent(MainService.ACTION_SEND);
				intent.putExtra("msg_rowid", newID);
				intent.setClass(context, MainService.class);
				MainService.handleIntentOnly(intent);
				Logger.log("sendVCOItem, sent");
			} else {
				newID = addSendMessage(dbV, me_userid, strSendTo, me, 6);
				// The last broadcast argument is true for queued messages unless they are sync
				// type 2.
				MessageHelper.broadcastMessageUpdate(context, strSendTo, me.itemGuid, me.syncType != 2);
				Logger.log("sendVCOItem, add to Queue)");
			}

			//short pause before the next message to the user
			Thread.sleep(200);
			return newID;
		} catch (Exception err) {
			Logger.log("sendVCOItem2IndividualUser Error:" + err.getMessage());
			return -1;
		}
	}

	/**
	 * Sends an item with defaults: it looks up the guid and share id itself, and uses action 14,
	 * sync type 1 and target folder -9999L. Sender id is null, so the stored row gets the current
	 * user as sender.
	 */
	public static long sendItemToUserDefault(
			TaskDatabase dbV,
			String strSendTo,
			int itemtype,
			long itemrowid,
			String strMessage) {

		String guid = dbV.getItemGuid(itemtype,itemrowid);
		String item_share_id   = AppUtils.getItemShareId(dbV.context);

		return sendItemToUserWithFlags(
				dbV,
				strSendTo,
				itemtype,
				itemrowid,
				14,
				strMessage,
				guid,
				item_share_id,
				null,
				1, //sync type
				-9999L,
				null,
				false,
				null,
				null,
				null,
				null,
				null);
	}


	/**
	 * Stores one attachment transfer message for afs with action 1020 when afs.outGoing is set and
	 * 1021 otherwise. The text and XML come from setAttachmentContent. canSendNow is not
	 * consulted: the row is stored with status 0 in both branches. Returns the stored row id, or
	 * -1 for a blank recipient or any exception.
	 */
	public static long sendAttachmentToOutlook(TaskDatabase db, String strSendTo, int sync_type, AttachSyncEntity afs,
											   boolean isV2VSync, long target_folder_rowid)
	{
		if (MessageHelper.isBlank(strSendTo)) {
			return -1;
		}

		long newID = -1;

		Logger.log("sendAttachment2Outlook strSendTo:" + strSendTo );
		try
		{
			String me_userid       = ChatSettings.getInstance(db.context).getUserId();
			String item_share_id   = AppUtils.getItemShareId(db.context);
			final String myvcid    = MessageHelper.buildVciId(db.context, me_userid);

			MessageEntity me = new MessageEntity();
			me.itemType = afs.itemType;
			me.itemRowId = afs.itemRowid;
			me.syncType = sync_type;
			if (afs.outGoing) {
				me.messageAction = 1020;
			}
			else {
				me.messageAction = 1021;
			}
			me.senderVcId = myvcid;
			me.senderTimestamp = AppUtils.getUtcTimestamp();
			me.fileMeta = afs;
			me.itemGuid = db.getItemGuid(me.itemType, me.itemRowId);
			me.shareId = item_share_id;

			// Must run after fileMeta and itemGuid are set, because it reads me.fileMeta to build
			// the XML and the progress text.
			setAttachmentContent(db.context, me, item_share_id);

			// With isV2VSync the attachments service is started after storing; otherwise only a UI
			// update broadcast is sent.
			if (isV2VSync) {
				newID = addSendMessageWithDelay(db, me_userid, strSendTo, me, 0, target_folder_rowid);
				// The stored row id is copied back into the entity after the insert.
				me.rowId = newID;

				AttachmentUtils.startAttachmentsService(db.context, 25);
			}
			else {
				newID = addSendMessageWithDelay(db, me_userid, strSendTo, me, 0, target_folder_rowid);
				me.rowId = newID;
				MessageHelper.broadcastMessageUpdate(db.context, strSendTo, me.itemGuid, false);
				Logger.log("sendVoice, add to Queue as inactive.");
			}
		}
		catch (Exception err) {
			Logger.log("sendVoice Error:" + err.getMessage());
		}


		return newID;
	}

	/**
	 * Sends one attachment transfer message (sync type 1, action 1023) straight over XMPP without
	 * storing a row. If canSendNow refuses, the message is only logged and nothing is queued. The
	 * return value is -1 on every path, sent or not.
	 */
	public static long sendAttachmentToVCO(TaskDatabase db, String strSendTo, AttachSyncEntity afs,
										   String guid, String share_id)
	{
		if (MessageHelper.isBlank(strSendTo)) {
			return -1;
		}

		Logger.log("sendAttachment2VCO strSendTo:" + strSendTo );
		try
		{
			String me_userid     	 = ChatSettings.getInstance(db.context).getUserId();
			final String myvcid      	 = MessageHelper.buildVciId(db.context, me_userid);

			MessageEntity me = new MessageEntity();
			me.itemType = afs.itemType;
			me.itemRowId = afs.itemRowid;
			me.syncType = 1;
			me.messageAction = 1023;
			me.senderVcId = myvcid;
			me.senderTimestamp = AppUtils.getUtcTimestamp();
			me.fileMeta = afs;
			me.itemGuid = guid;
			me.shareId = share_id;

			// Uses share_id for the device and sync-id header, so an empty share_id leaves that
			// header out.
			setAttachmentContent(db.context, me, share_id);


			if (MessageHelper.canSendNow(db.context, strSendTo, me)) {

				XmppConnectionHolder xmpp = XmppConnectionHolder.getInstance(db.context);
				// The BuddyId is built from the text and then given the full entity, the same
				// pairing used by the other direct XMPP senders in this class.
				BuddyId bId = new BuddyId(me.message);
				bId.setMessage(me);
				xmpp.send(bId, strSendTo, true);
				Logger.log("sendAttachment2VCO, message sent.");

			} else {
				Logger.log("sendAttachment2VCO, message is not sent.");
			}

		}
		catch (Exception err) {
			Logger.log("sendAttachment2VCO Error:" + err.getMessage());
		}


		return -1;
	}


	/**
	 * Stores a message with no target folder (-1). sync_type is the stored status: callers pass 0
	 * when they dispatch immediately, 6 when the message waits in the queue, and 1 for the sync
	 * request messages.
	 */
	public static long addSendMessage(TaskDatabase dbV, String me_userid, String strSendTo, MessageEntity me, int sync_type) {
		return addSendMessageWithDelay(dbV, me_userid, strSendTo, me, sync_type, -1);
	}

	/**
	 * Inserts an outgoing message row and then updates the recipient buddy's last-message preview.
	 * It fills fromUserId and toUserId through MessageHelper.getUserId and fills senderId with the
	 * current user when it is empty. Returns the new row id, or -1 if anything before or during
	 * the insert throws.
	 */
	public static long addSendMessageWithDelay(TaskDatabase dbV, String me_userid, String strSendTo, MessageEntity me, int sync_type, long target_folder_rowid)
	{
		long newID = -1;
		try {
			Logger.log("AddSendMessage:" + me.message );
			Logger.log("AddSendMessage  me.item_type:" + me.itemType );
			Logger.log("AddSendMessage:" + sync_type);

			me.fromUserId = MessageHelper.getUserId(me_userid);
			me.toUserId = MessageHelper.getUserId(strSendTo);

			if (AppUtils.isNullOrEmpty(me.senderId)) {
				//this is the sender_id
				me.senderId = ChatSettings.getInstance(dbV.context).getUserId();
			}

			// insertSendMessage gets the raw strSendTo, while the entity carries the value passed
			// through getUserId.
			newID = dbV.insertSendMessage(me_userid,strSendTo,me, sync_type,target_folder_rowid);
			// The buddy preview is touched only after a successful insert; a failure there is
			// logged and does not change the returned id.
			if (newID>0) {
				try {
					Buddy bdy = MessageHelper.getBuddy(MessageHelper.getUserId(strSendTo));
					if (bdy!=null) {
						String lastMsg = me.message;
						// "[FILE]" is the placeholder text sendVoiceMessage stores when there is
						// no caption; the preview shows a localized label instead, checked in
						// order voice file, image file, then any other file.
						if (AppUtils.isEqualNullSafe("[FILE]",me.message)) {
							if (SyncSessionManager.isVoiceFile(me.attachment)) {
								lastMsg = dbV.context.getString(R.string.sent_voice_message);
							}
							else if (MessageHelper.isImageFile(me.attachment)) {
								lastMsg = dbV.context.getString(R.string.sent_photo);
							}
							else {
								lastMsg = dbV.context.getString(R.string.sent_file);
							}
						}
						bdy.setLastMessage(lastMsg);
						// The buddy records the same status code that was stored for the message,
						// plus its row id.
						bdy.lastMessageStatus = sync_type;
						bdy.lastMessageRowId = newID;
						dbV.updateBuddy(bdy);
						Logger.log("Last Message is updated.");
					}
				}
				catch(Exception err) {
					Logger.log("Update Last Message is Error:" + err.getMessage());
				}
			}
		}
		catch (Exception err)
		{
			Logger.log("AddSendMessage Error:" + err.getMessage());
			return -1;
		}

		return newID;
	}


	/**
	 * Sends a voice or file message (item type 9, sync type 1) with zipfile as attachment. It
	 * follows the same immediate-or-queued split as sendItemToUserWithFlags but has no guid.
	 * Returns the stored row id or -1.
	 */
	public static long sendVoiceMessage(TaskDatabase dbV, String zipfile, String sText, String strSendTo, Context ctx) {

		if (MessageHelper.isBlank(strSendTo)) {
			return -1;
		}

		long newID = -1;
		String me_userid       = ChatSettings.getInstance(ctx).getUserId();

		MessageEntity me = new MessageEntity();
		me.itemType = 9;
		me.syncType = 1;
		// An empty or null caption becomes "[FILE]", e.g. sText "" gives message "[FILE]", which
		// addSendMessageWithDelay turns into a voice, photo or file preview.
		me.message = AppUtils.isNullOrEmpty(sText)?"[FILE]":sText;
		me.attachment  = zipfile;
		me.rowId = -1;

		try {
			if (MessageHelper.canSendNow(dbV.context, strSendTo, me)) {
				newID = addSendMessage(dbV, me_userid, strSendTo, me, 0);
				MessageHelper.broadcastMessageUpdate(dbV.context, strSendTo, null, false);

				Intent intent = new Intent(MainService.ACTION_SEND);
				intent.putExtra("msg_rowid", newID);
				intent.setClass(dbV.context, MainService.class);
				MainService.handleIntentOnly(intent);
				Logger.log("sendVoice, sent");
			}
			else {
				newID = addSendMessage(dbV, me_userid, strSendTo, me, 6);
				// itemGuid was never set on this entity, so the broadcast carries null here too;
				// syncType is 1, so the last argument is true.
				MessageHelper.broadcastMessageUpdate(dbV.context, strSendTo, me.itemGuid, me.syncType != 2);
				Logger.log("sendVoice, add to Queue)");
			}

			//short pause before the next message to the user
			Thread.sleep(200);
		}
		catch (Exception err) {
			Logger.log("sendVoice Error:" + err.getMessage());
		}


		return newID;
	}

	/**
	 * Builds an explicit intent for MainService with the given action; the message and to extras
	 * are only added when non-null.
	 */
	public static Intent newServiceIntent(Context ctx, String cmd_action, String message, String to)
	{
		Logger.log("newSvcIntent:" + cmd_action);

		Intent intent = new Intent(cmd_action, null, ctx, MainService.class);
		if (message != null)
			intent.putExtra("message", message);
		if (to != null)
			intent.putExtra("to", to);

		return intent;
	}

	public static String formatIpAddress(int ipAddress)
	{
		return String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
	}

	/**
	 * Returns the versionName of this app's package, or "" if the package manager cannot find it.
	 */
	public static String getAppVersionName(Context c)
	{
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Returns a one-line preview: null gives "", texts shorter than 35 characters come back whole,
	 * longer ones are cut to 35 characters plus "...". A 40-character text yields 38 characters; a
	 * text of exactly 35 also gets the suffix. Newlines become spaces in both cases.
	 */
	public static String abbreviateText(String text)
	{
		if (text == null) {
			return "";
		}
		if (text.length() < 35) {
			return text.replace("\n", " ");
		}
		return text.substring(0, 35).replace("\n", " ") + "...";
	}

	/**
	 * Joins each frame's toString with a trailing newline; an empty array gives "".
	 */
	public static String stackTraceToString(StackTraceElement[] stackTraceElems)
	{
		String str = "";
		for (StackTraceElement elem : stackTraceElems)
		{
			str+= elem.toString() + "\n";
		}

		return str;
	}


	/**
	 * Fills messageXml and the display text of an attachment message. When item_share_id is
	 * non-empty the XML starts with device id and sync id tags; the fileMeta XML follows. The text
	 * is the file name with progress "next/total", e.g. name "a.pdf", nextSyncIndex 2 and 5 steps
	 * give "a.pdf (2/5)". Exceptions are logged and leave the fields as far as they were set.
	 */
	public static void setAttachmentContent(Context ctx, MessageEntity me, String item_share_id) {
		try {
			Logger.log("setAttachmentContent sync_id:" + item_share_id);
			String strExtra = "";

			if (!AppUtils.isNullOrEmpty(item_share_id)) {
				String device_id = AppUtils.getAndroidId(ctx);
				strExtra = "<vc_device_id>" + device_id + "</vc_device_id>";
				strExtra = strExtra + "<vc_outlook_sync_id>" + item_share_id + "</vc_outlook_sync_id>";
			}

			if (me.fileMeta != null) {
				// Outgoing transfers take the name from the local file and the total from
				// getFileStepsSize; incoming ones use the stored name and steps count.
				if (me.fileMeta.outGoing) {
					me.messageXml = strExtra + me.fileMeta.getXML();

					me.message = me.fileMeta.fileAttach.getName() + " ("
							+ me.fileMeta.nextSyncIndex + "/"
							+ me.fileMeta.getFileStepsSize() + ")";
				}
				else {
					me.messageXml = strExtra + me.fileMeta.getXML();

					me.message = me.fileMeta.name + " ("
							+ me.fileMeta.nextSyncIndex + "/"
							+ me.fileMeta.steps + ")";
				}

				Logger.log("setAttachmentContent me.message_xml:" + me.messageXml);

			}
			else {
				me.messageXml = strExtra + AppUtils.wrapXMLField("err_code", Integer.toString(-220));
				me.message = me.fileMeta.outGoing?me.fileMeta.fileAttach.getName():me.fileMeta.name;
			}

		}
		catch (Exception err) {
			Logger.log("setAttachmentContent Error:" + err.getMessage());
		}
	}

	/**
	 * Starts MainService with the given command. From Android 8.0 (API 26) background starts must
	 * use startForegroundService, after which the service has to call startForeground within the
	 * platform's time limit.
	 */
	static public void startMessageService(Context ctx, String cmd)
	{
		Intent intent = newServiceIntent(ctx, cmd, null, null);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			ctx.startForegroundService(intent);
		}
		else
		{
			ctx.startService(intent);
		}
	}

	/**
	 * Passes an acknowledged packet id and its sender to MainService's ACK handling through
	 * handleIntentOnly, without starting the service.
	 */
	static public void startMessageServiceWithPacket(Context ctx, String str_packetid, String from)
	{

		Intent intent = new Intent(MainService.ACTION_XMPP_MESSAGE_ACK, null, ctx, MainService.class);
		intent.putExtra("msg_packetid", str_packetid);
		intent.putExtra("from", from);
		MainService.handleIntentOnly(intent);
	}


	/**
	 * Turns a received Smack message into an ACTION_XMPP_MESSAGE_RECEIVED intent carrying body,
	 * sender, packet id and the MSG_ENCRYPTED, MSG_VC and MSG_META properties, then hands it to
	 * MainService. A null msg skips the XML log but fails at getBody and ends in the outer catch.
	 */
	static public void startXmppMessageService(Context ctx, org.jivesoftware.smack.packet.Message msg, String from, String to)
	{
		try {
			Logger.log("startSvcXMPPMsg");
			if (msg != null) {
				Logger.log("xml:" + msg.toXML());
			}

			Intent intent = new Intent(MainService.ACTION_XMPP_MESSAGE_RECEIVED, null, ctx, MainService.class);
			intent.putExtra("message", msg.getBody());
			intent.putExtra("from", from);
			intent.putExtra("msg_packetid",msg.getPacketID());

			try {
				//1. get the encrypted flag
				String msg_encrypted_str = (String) msg.getProperty("MSG_ENCRYPTED");
				// The encrypted flag is copied as-is, including null when the property is absent.
				intent.putExtra("MSG_ENCRYPTED", msg_encrypted_str);

				//2. get the version
				int msg_vc_int = 0;
				// A missing or non-numeric MSG_VC counts as version 0, which carries no MSG_VC or
				// meta extras.
				try {
					String msg_vc = (String) msg.getProperty("MSG_VC");
					if (!AppUtils.isNullOrEmpty(msg_vc)) {
						msg_vc_int = Integer.parseInt(msg_vc);
					}
				} catch (Exception err) {
					msg_vc_int = 0;
				}

				// Meta is only read for versions 1 and 2.
				if (msg_vc_int==2 || msg_vc_int==1) {
					intent.putExtra("MSG_VC", Integer.toString(msg_vc_int));

					String strMeta = (String) msg.getProperty("MSG_META");

					if (AppUtils.isNullOrEmpty(strMeta)) {
						Logger.log(" >>>>>>>>>>>>>>>>>> strMeta is null.");

					} else {
						//check size with "meta_size"
						String strMetaSize = (String) msg.getProperty("MSG_META_SIZE");

						int nMetaSize = 0;
						if (strMetaSize != null) {
							// A non-numeric size throws into the err2 catch; the intent is then
							// still dispatched, just without MSG_META.
							nMetaSize = Integer.parseInt(strMetaSize);
						}
						Logger.log("metaSize:" + nMetaSize);
						Logger.log("strMeta.length():" + strMeta.length());
						// The declared size must equal the meta string's length; for example size
						// "120" with a 118-character meta returns without dispatching anything. A
						// missing size counts as 0 and so never matches a non-empty meta.
						if (nMetaSize == strMeta.length()) {
							intent.putExtra("MSG_META", strMeta);
						} else {
							Logger.log(" >>>>>>>>>>>>>>>>>> Invalid Message, incorrect size of meta");
							return;
						}


					}
				}
			} catch (Exception err2) {
				// After this catch processing continues, so the body is still dispatched even when
				// reading the properties failed.
				Logger.log("startSvcXMPPMsg getVCO meta Error:" + err2.getMessage());
			}

			if (to != null) {
				intent.putExtra("to", to);
			}
			MainService.handleIntentOnly(intent);

			Logger.log("startSvcXMPPMsg, sent!!!!");
		}
		catch(Exception err) {
			Logger.log("startSvcXMPPMsg Error:" + err.getMessage());
		}
	}

	/**
	 * Applies the locale from ChatSettings to the context's resources. The configuration is reset
	 * to defaults first, so every other field of the applied configuration takes its default
	 * value, not the current one.
	 */
	static public void applyLocale(ChatSettings am, Context ctx)
	{
		Configuration config = new Configuration();
		config.setToDefaults();

		config.locale = am.locale;
		ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
	}

	/**
	 * Forwards an item after it changes, in two stages: first to buddies that sync with a desktop
	 * client (syncOutlook), then to the users the item is shared with. details.body is used as the
	 * owner and sender id, details.title as the user who shared the item, and importance 8
	 * switches to action 8 with stricter checks. Errors are logged per stage or for the whole
	 * call; nothing is returned.
	 */
	public static void sendItemWhenUpdate(
			TaskDatabase dbV,
			int itemtype,
			long lRowID,
			ItemDetails details)
	{
		try {
			if (details==null) {
				// A null details is replaced by a fresh ItemDetails so the field reads below do
				// not fail.
				details = new ItemDetails();
			}

			// Refreshes MessageHelper.buddyList, which the first stage loops over.
			BuddyViews.initBuddyList(dbV);
			Logger.log("sendVCOItemWhenUpdate item_type:" + itemtype);
			Logger.log("sendVCOItemWhenUpdate rowID:" + lRowID);

			//only items received from Outlook or edited manually are forwarded
			if (details.category!=0 && details.category!=1) {
				Logger.log("sendVCOItemWhenUpdate, this is not sync from Outlook or update manually, skip auto forward.");
				return;
			}

			String guid = dbV.getItemGuid(itemtype,lRowID);
			String item_share_id = AppUtils.getItemShareId(dbV.context);

			//1. sending to the Outlook clients
			if (AppSettings.isOutlookSyncEnabled(dbV) && !AppUtils.isSyncInProgress && !details.done && details.category==0) {
				Logger.log("sendVCOItemWhenUpdate, sending to Outlook client");
				String sync_category = null;
				int  sync_option = 0;

				// A license block returns from the whole method, so the shared users of the second
				// stage are skipped as well.
				if (AppUtils.requireLicenseForUse(null, dbV)) {
					return;
				}

				try {
					// Importance 8 becomes action 8; it also requires the buddy's *_sync_ok flag
					// for the item kind and bypasses the category filter below.
					int nattach_options = details.importance == 8 ? 8 : 0;

					ArrayList<FolderItem> target_folder_list = new ArrayList<FolderItem>();

					// Target folders are loaded only when folder sync is on and the item has a
					// primary folder; otherwise the list stays empty and primary_folder_rowid
					// stays -1.
					boolean OutlookMultipleNotes = AppSettings.isFolderSyncEnabled(dbV);
					long primary_folder_rowid = -1;
					if (OutlookMultipleNotes) {
						primary_folder_rowid = dbV.getLongColumn(AppUtils.getTableName(itemtype),lRowID,"primary_folder_rowid");
						if (primary_folder_rowid != -1) {
							dbV.loadTargetFolders(target_folder_list,primary_folder_rowid,AppUtils.getTableName(itemtype));
						}
					}

					for (int i14=0;i14<MessageHelper.buddyList.size();i14++) {
						try {
							// A buddy qualifies only when syncOutlook and blocked are both true
							// and its machine's clientState is not 2.
							if (MessageHelper.buddyList.get(i14).syncOutlook && MessageHelper.buddyList.get(i14).blocked && MessageHelper.buddyList.get(i14).machineInfo.clientState!=2) {

								Logger.log("sendVCOItemWhenUpdate, sending to Outlook client: " + MessageHelper.buddyList.get(i14).getUserId());

								boolean capacity_ok = true;
								// Notes: allowed unless the machine opts out, then checked against
								// its folder mapping. With no mapped notes folders the item may go
								// only if it has no primary folder (-1); with mapped folders and a
								// positive primary folder it goes only when some mapped folder
								// rowId equals a target folder rowId. For example mapped {4, 9}
								// and targets {2, 9} match on 9 and send.
								if (itemtype == 1) {
									capacity_ok = !MessageHelper.buddyList.get(i14).machineInfo.doNotSyncNote;
									sync_option = MessageHelper.buddyList.get(i14).machineInfo.categoryNoteFilter;
									sync_category = MessageHelper.buddyList.get(i14).machineInfo.notesCategoryName;

									if (capacity_ok && nattach_options == 8) {
										capacity_ok = MessageHelper.buddyList.get(i14).machineInfo.note_sync_ok;
									}

									if (capacity_ok && AppSettings.isFolderSyncEnabled(dbV)) {
										Logger.log("primar_folder_rowid:" + primary_folder_rowid);
										//get notes mapping
										if (MessageHelper.buddyList.get(i14).machineInfo.notesFolderCount==0) {
											// An item with a primary folder is held back from a
											// machine that maps no notes folders.
											capacity_ok = primary_folder_rowid==-1;
										}
										else if (primary_folder_rowid>0) {
											Logger.log("COMM_CHAT.mBuddyArray.get(i).syncProfile.syncFoldersNotes.size():"
													+ MessageHelper.buddyList.get(i14).machineInfo.notesFolders.size());
											capacity_ok = false;

											for (int f=0;f<  MessageHelper.buddyList.get(i14).machineInfo.notesFolders.size();f++) {
												Logger.log("COMM_CHAT.mBuddyArray.get(i).syncProfile.syncFoldersNotes.get(i).rowId:"
														+ MessageHelper.buddyList.get(i14).machineInfo.notesFolders.get(f).rowId);

												for (int x=0;x<target_folder_list.size();x++) {
													if (MessageHelper.buddyList.get(i14).machineInfo.notesFolders.get(f).rowId==target_folder_list.get(x).rowId) {
														Logger.log("Folder found");
														capacity_ok = true;
														break;
													}
												}

												if (capacity_ok) {
													break;
												}
											}
										}
									}

								} else if (itemtype == 3) {
									capacity_ok = !MessageHelper.buddyList.get(i14).machineInfo.doNotSyncTask;
									sync_option = MessageHelper.buddyList.get(i14).machineInfo.categoryTaskFilter;
									sync_category = MessageHelper.buddyList.get(i14).machineInfo.tasksCategoryName;

									if (capacity_ok && nattach_options == 8) {
										capacity_ok = MessageHelper.buddyList.get(i14).machineInfo.tasks_sync_ok;
									}

									if (capacity_ok && AppSettings.isFolderSyncEnabled(dbV)) {
										//get task mapping
										if (MessageHelper.buddyList.get(i14).machineInfo.tasksFolderCount ==0) {
											capacity_ok = primary_folder_rowid==-1;
										}
										else if (primary_folder_rowid>0) {

											Logger.log("COMM_CHAT.mBuddyArray.get(i).syncProfile.syncFoldersTasks.size():"
													+ MessageHelper.buddyList.get(i14).machineInfo.tasksFolders.size());
											capacity_ok = false;

											for (int f=0;f<  MessageHelper.buddyList.get(i14).machineInfo.tasksFolders.size();f++) {
												Logger.log("COMM_CHAT.mBuddyArray.get(i).syncProfile.syncFoldersTasks.get(i).rowId:"
														+ MessageHelper.buddyList.get(i14).machineInfo.tasksFolders.get(f).rowId);

												for (int x=0;x<target_folder_list.size();x++) {
													if (MessageHelper.buddyList.get(i14).machineInfo.tasksFolders.get(f).rowId==target_folder_list.get(x).rowId) {
														Logger.log("Folder found");
														capacity_ok = true;
														break;
													}
												}

												if (capacity_ok) {
													break;
												}
											}
										}
									}

								} else if (itemtype == 2) {
									capacity_ok = !MessageHelper.buddyList.get(i14).machineInfo.doNotSyncCalendar;
									sync_option = MessageHelper.buddyList.get(i14).machineInfo.categoryEventFilter;
									sync_category = MessageHelper.buddyList.get(i14).machineInfo.eventsCategoryName;

									if (capacity_ok && nattach_options == 8) {
										capacity_ok = MessageHelper.buddyList.get(i14).machineInfo.event_sync_ok;
									}

									if (capacity_ok && AppSettings.isFolderSyncEnabled(dbV)) {
										if (MessageHelper.buddyList.get(i14).machineInfo.eventsFolderCount ==0) {
											capacity_ok = primary_folder_rowid==-1;
										}
										else if (primary_folder_rowid>0) {
											Logger.log("COMM_CHAT.mBuddyArray.get(i).syncProfile.syncFoldersEvents.size():"
													+ MessageHelper.buddyList.get(i14).machineInfo.eventsFolders.size());

											capacity_ok = false;

											for (int f=0;f< MessageHelper.buddyList.get(i14).machineInfo.eventsFolders.size();f++) {
												Logger.log("COMM_CHAT.mBuddyArray.get(i).syncProfile.syncFoldersEvents.get(i).rowId:"
														+ MessageHelper.buddyList.get(i14).machineInfo.eventsFolders.get(f).rowId);
												for (int x=0;x<target_folder_list.size();x++) {
													if (MessageHelper.buddyList.get(i14).machineInfo.eventsFolders.get(f).rowId==target_folder_list.get(x).rowId) {
														Logger.log("Folder found");
														capacity_ok = true;
														break;
													}
												}

												if (capacity_ok) {
													break;
												}
											}
										}
									}

								} else if (itemtype == 4) {
									capacity_ok = !MessageHelper.buddyList.get(i14).machineInfo.doNotSyncContact;
									sync_option = MessageHelper.buddyList.get(i14).machineInfo.categoryContactFilter;
									sync_category = MessageHelper.buddyList.get(i14).machineInfo.contactsCategoryName;

									if (capacity_ok && nattach_options == 8) {
										capacity_ok = MessageHelper.buddyList.get(i14).machineInfo.contact_sync_ok;
									}

									if (capacity_ok && AppSettings.isFolderSyncEnabled(dbV)) {
										//get contacts mapping
										if (MessageHelper.buddyList.get(i14).machineInfo.contactsFolderCount ==0) {
											capacity_ok = primary_folder_rowid==-1;
										}
										else if (primary_folder_rowid>0) {
											Logger.log("COMM_CHAT.mBuddyArray.get(i).syncProfile.syncFoldersContacts.size():"
													+ MessageHelper.buddyList.get(i14).machineInfo.contactsFolders.size());
											capacity_ok = false;

											for (int f=0;f<  MessageHelper.buddyList.get(i14).machineInfo.contactsFolders.size();f++) {
												Logger.log("COMM_CHAT.mBuddyArray.get(i).syncProfile.syncFoldersContacts.get(i).rowId:"
														+ MessageHelper.buddyList.get(i14).machineInfo.contactsFolders.get(f).rowId);

												for (int x=0;x<target_folder_list.size();x++) {
													if (MessageHelper.buddyList.get(i14).machineInfo.contactsFolders.get(f).rowId==target_folder_list.get(x).rowId) {
														Logger.log("Folder found");
														capacity_ok = true;
														break;
													}
												}

												if (capacity_ok) {
													break;
												}
											}
										}
									}
								} else if (itemtype == 7) {
									capacity_ok = !MessageHelper.buddyList.get(i14).machineInfo.doNotSyncCat
											&& MessageHelper.buddyList.get(i14).machineInfo.categoryConflictRule > 1;
								}

								//apply the category filter of the Outlook client
								if (capacity_ok && nattach_options != 8
										&& (itemtype==1 || itemtype==3 || itemtype==4 || itemtype==2)) {
									String my_categories = dbV.getCategories(lRowID,AppUtils.getTableName(itemtype));
									capacity_ok = AppUtils.shouldSyncOutlookItem(sync_option,sync_category,my_categories);
								}

								if (capacity_ok) {
									// Sent as sync type 2 with the buddy's machine row id as
									// target folder and details.body as sender id.
									sendItemToUser(dbV, MessageHelper.buddyList.get(i14).getUserId(), itemtype, lRowID, nattach_options, null, guid, item_share_id,details.body,2,MessageHelper.buddyList.get(i14).machineRowId,null,null,null, details.priorityLevel);
								}
								else {
									Logger.log("sendVCOItemWhenUpdate, item is not sent due to outlook filter");
								}

							}
						}
						catch(Exception err) {
							// A failure for one buddy is logged and the loop moves on to the next
							// buddy.
							Logger.log("sendVCOItemWhenUpdate, sending to individual user :" + err.getMessage());
						}
					}
				}
				catch(Exception err) {
					Logger.log("sendVCOItemWhenUpdate send Outlook client Error:" + err.getMessage());
				}
			}

			//2. sending to the shared users
			if (itemtype==7) {
				Logger.log("sendVCOItemWhenUpdate, do not sync category to other vcchat client. only to Outlook");
			}
			else {
				ArrayList<SharedUser> all_UserInfo = new ArrayList<SharedUser>();

				// Called with false here; sendItemComment calls it with true.
				MessageHelper.getAllSharedUserForSend(dbV,itemtype,lRowID,all_UserInfo,false);
				// The list is only walked for logging when logging is enabled.
				if (Logger.isEnabled()) {
					Logger.log("sendVCOItemWhenUpdate, final,  all_UserInfo.size():" + all_UserInfo.size());

					for (int i14=0;i14<all_UserInfo.size();i14++) {
						Logger.log((i14) + ") " + all_UserInfo.get(i14).userId + ", readwrite="  + all_UserInfo.get(i14).readWrite);
					}
				}

				if (all_UserInfo.size() > 0) {
					String my_id = ChatSettings.getInstance(dbV.context).getUserId();

					int nsent = 0;
					for (int i14=0;i14<all_UserInfo.size();i14++) {

						// A recipient is skipped when it equals the owner, the sharer or the
						// current user; null-safe comparison means a null body or title only
						// matches a null user id.
						if (AppUtils.isEqualNullSafe(details.body,all_UserInfo.get(i14).userId) /*skip the owner*/
						  || AppUtils.isEqualNullSafe(details.title,all_UserInfo.get(i14).userId) /*skip the user who shared this item*/
						  || AppUtils.isEqualNullSafe(my_id,all_UserInfo.get(i14).userId) /*skip my own id*/
							) {
							Logger.log("Skip sending to user:" + all_UserInfo.get(i14).userId);
							continue;
						}

						String strSendTo = all_UserInfo.get(i14).userId;

						// Importance 8 sends action 8 to everyone; otherwise read-write users get
						// 1 and read-only users 0, e.g. readWrite false with importance 3 gives 0.
						int nreadwrite = details.importance == 8 ? 8 : (all_UserInfo.get(i14).readWrite ? 1 : 0);

						// Shared-user copies use sync type 1 and no target folder (-9999L).
						long msg_id = sendItemToUser(dbV, strSendTo,
								itemtype, lRowID,
								nreadwrite,
								null,
								guid, item_share_id,details.body,1,-9999L,null,null,null, details.priorityLevel);


						if (msg_id > 0) {
							nsent = nsent + 1;
						}

					}
					// The sent count is only logged; the method returns nothing.
					Logger.log("sendVCOItemWhenUpdate sendCount:" + nsent);
				}

			}

		}
		catch(Exception err) {
			Logger.log("sendVCOItemWhenUpdate Error:" + err.getMessage());
		}


	}

	/**
	 * Asks MainService to resend stored offline messages for the given sync type and returns the
	 * result of handleIntentOnly.
	 */
	static public boolean resendOfflineMessages(Context context, int nOrg)
	{
		boolean  bRet = false;
		Intent intent = new Intent(MainService.ACTION_RESEND);
		String info = "Tools.resendOfflineMessage syncType:" + nOrg;
		Logger.log(info);
		intent.putExtra("sync_type", nOrg);
		intent.setClass(context, MainService.class);
		bRet = MainService.handleIntentOnly(intent);


		return bRet;
	}

	/**
	 * Guarded entry for a sync request to one machine. It refuses when a sync session is already
	 * running or a background sync is in progress; a dialog or message is shown only when
	 * bAutomaticSync is false. Otherwise it calls sendSyncOutlookRequestNow with no attachment and
	 * no sync id, which starts a new session. Returns true once that call is made, whatever it
	 * returns.
	 */
	static public boolean sendSyncOutlookRequest(Context c, String sendto, String MACHINENAME, boolean bQuicksync, boolean bAutomaticSync, boolean online)
	{
		try {

			Logger.log("sendSyncOutlookRequest userid:" + sendto);

			if (AppUtils.isNullOrEmpty(sendto)) {
				return false;
			}

			if (AppUtils.isNullOrEmpty(MACHINENAME)) {
				Logger.log("sendSyncOutlookRequest Invalid Machine name, skip :" + MACHINENAME);
				return false;
			}

			// The running-session check comes first, so when both conditions hold the
			// stop-old-sync dialog is offered, not the in-progress message.
			if (SyncSessionManager.isAnySyncRunning()) {
				Logger.log("sendSyncOutlookRequest other sync process is running, skip:" + MACHINENAME);

				if (!bAutomaticSync) {
					showStopOldSyncDialog(c, sendto, MACHINENAME);
				}

				return false;
			}

			if (AppUtils.isSyncInProgress) {
				Logger.log("sendSyncOutlookRequest isSyncInProgress, skip:" + AppUtils.isSyncInProgress);

				if (!bAutomaticSync) {
					AppUtils.showMessageDialog(c, "Sync in Progress", "There is a background sync in progress, please wait.");
				}
				return false;
			}

			// bAutomaticSync is passed on as userIDLEAndSchduleSync, which later switches on the
			// on-demand XML fields and suppresses notifications.
			sendSyncOutlookRequestNow(c,sendto,
					MACHINENAME,
					bQuicksync,
					bAutomaticSync,
					online,null,null);
			return true;
		}
		catch (Exception err) {
			Logger.log("sendSyncOutlookRequest Error:" + err.getMessage());
			return false;
		}
	}

	/**
	 * Sends a sync request and starts waiting for the reply. It opens its own TaskDatabase, checks
	 * the license, resolves the machine when folder sync is on, creates or reuses a SyncSession,
	 * builds the request XML, stores the message with status 1, sends it over XMPP and starts a
	 * SyncReplyTask. The database is flushed and closed only on the path that reaches the end of
	 * the try block.
	 */
	static public boolean sendSyncOutlookRequestNow(Context c, String sendto,
											  String MACHINENAME, boolean bQuicksync,
											  boolean userIDLEAndSchduleSync, boolean online, String msg_attach, String synct_id)
	{
		Logger.log("sendSyncOutlookRequestNow userid:" + sendto);

		if (AppUtils.isNullOrEmpty(sendto)) {
			return false;
		}

		if (AppUtils.isNullOrEmpty(MACHINENAME)) {
			Logger.log("sendSyncOutlookRequest Invalid Machine name, skip :" + MACHINENAME);
			return false;
		}

		TaskDatabase db = new TaskDatabase(c);
		db.open();

		try {
			// The cast throws when c is not an Activity; that is swallowed, and the check with a
			// null activity below runs in every case.
			if (AppUtils.requireLicenseForUse((Activity)c, db)) {
				return false;
			}
		} catch (Exception err) {
			//the context may not be an activity
		}

		if (AppUtils.requireLicenseForUse(null, db)) {
			return false;
		}

		long machine_rowid = -9999L;
		if (AppSettings.isFolderSyncEnabled(db)) {
			MachineEntity machine = db.findMachine(MACHINENAME);
			// With folder sync on, the machine must be known by name; the row id is then only
			// logged.
			if (machine==null) {
				Logger.log("Cannot find machine with machine_rowid:" + machine_rowid);
				return false;
			}
			machine_rowid = machine.rowId;
			Logger.log("sendSyncOutlookRequest machine_rowid:" + machine_rowid);
		}

		try {

			MessageEntity me = new MessageEntity();

			// The shared failure counter is reset to 0 for every new request.
			MessageHelper.failedCount = 0;

			final String device_id       = AppUtils.getAndroidId(db.context);

			me.message = String.format(db.context.getString(R.string.sync_outlook_request), MACHINENAME);
			me.message = me.message + "\n" + db.context.getString(R.string.lb_quick_sync) + ": " + bQuicksync;


			me.messageAction = 1000;

			me.syncType  = 2;
			me.itemType  = 8;

			String xml_message = null;
			SyncSession session  = null;
			// A non-null synct_id marks a retry and reuses that session; a new request gets an id
			// of "SYNC-" followed by the current UTC timestamp and a fresh session.
			if (synct_id!=null) {
				//this is the retry message
				session = SyncSessionManager.getSession(MACHINENAME,synct_id,true);
				session.isRunning = true;
				session.isValid = true;
			} else {
				synct_id = "SYNC-" + AppUtils.getUtcTimestamp();
				session = SyncSessionManager.createSession(
						MACHINENAME, synct_id, sendto,AppSettings.isFolderSyncEnabled(db));
				session.isRunning = true;
				// For new sessions only, hasErrors takes the bQuicksync value and
				// isOnDemandPending takes online.
				session.hasErrors = bQuicksync;
				session.isOnDemandPending = online;
				session.isValid = true;
			}

			// Retries show their count in the text, e.g. itemCount 3 appends "Retry (3)" on a new
			// line.
			if (session.itemCount>0) {
				me.message = me.message + "\nRetry (" + session.itemCount + ")";
			}

			session.onDemandSync = userIDLEAndSchduleSync;

			// XML order: device id, sync_folder True or False, machine name, sync id, then either
			// the on-demand support flag or the on-demand marker with its times, then msg_attach
			// if given.
			xml_message = "<vc_device_id>" + device_id + "</vc_device_id>";
			if (AppSettings.isFolderSyncEnabled(db)) {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">True</vc_" + "sync_folder" + ">";
			}
			else {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">False</vc_" + "sync_folder" + ">";
			}

			xml_message = xml_message + "<vc_machine_name>" + MACHINENAME + "</vc_machine_name>";
			xml_message = xml_message + "<vc_outlook_sync_id>" + synct_id + "</vc_outlook_sync_id>";

			// The support flag is sent only for requests that are not on-demand; on-demand
			// requests carry the marker below instead.
			if (!userIDLEAndSchduleSync) {
				if (SyncSessionManager.isSyncEnabled(db, sendto)) {
					xml_message = xml_message + AppUtils.wrapXMLField("msg_sync_ondemand_support","True");
				}
				else {
					xml_message = xml_message + AppUtils.wrapXMLField("msg_sync_ondemand_support","False");
				}
			}

			if (userIDLEAndSchduleSync) {

				xml_message = xml_message + "<vc_msg_sync_ondemand>True</vc_msg_sync_ondemand>";

				try {
					String lmt = "";
					//write out lastmodifiedtime
					String lmt_notes = db.getSetting("OUTLOOK_ONDEMAND_SYNC_LMT","notes",null);
					if (!AppUtils.isNullOrEmpty(lmt_notes)) {
						lmt = lmt + AppUtils.wrapXMLField("notes",lmt_notes);
					}

					String lmt_TODOS = db.getSetting("OUTLOOK_ONDEMAND_SYNC_LMT","tasks",null);
					if (!AppUtils.isNullOrEmpty(lmt_TODOS)) {
						lmt = lmt + AppUtils.wrapXMLField("tasks",lmt_TODOS);
					}

					String lmt_EVENTS = db.getSetting("OUTLOOK_ONDEMAND_SYNC_LMT","events",null);
					if (!AppUtils.isNullOrEmpty(lmt_EVENTS)) {
						lmt = lmt + AppUtils.wrapXMLField("events",lmt_EVENTS);
					}

					String lmt_CONTACTS = db.getSetting("OUTLOOK_ONDEMAND_SYNC_LMT","contacts",null);
					if (!AppUtils.isNullOrEmpty(lmt_CONTACTS)) {
						lmt = lmt + AppUtils.wrapXMLField("contacts",lmt_CONTACTS);
					}

					if (!AppUtils.isNullOrEmpty(lmt)) {
						xml_message = xml_message + AppUtils.wrapXMLField("ondemand_lastsync_time", lmt);
					}

				}
				catch(Exception err1) {
					Logger.log("Write LMT Error:" + err1.getMessage());
				}

				//write out the last delete time
				try {

					// Same pattern for the last delete times from OUTLOOK_ONDEMAND_SYNC_LDT,
					// wrapped as ondemand_lastdel_time.
					String ldt = "";
					String ldt_notes = db.getSetting("OUTLOOK_ONDEMAND_SYNC_LDT","notes",null);
					if (!AppUtils.isNullOrEmpty(ldt_notes)) {
						ldt = ldt + AppUtils.wrapXMLField("notes",ldt_notes);
					}

					String ldt_TODOS = db.getSetting("OUTLOOK_ONDEMAND_SYNC_LDT","tasks",null);
					if (!AppUtils.isNullOrEmpty(ldt_TODOS)) {
						ldt = ldt + AppUtils.wrapXMLField("tasks",ldt_TODOS);
					}

					String ldt_EVENTS = db.getSetting("OUTLOOK_ONDEMAND_SYNC_LDT","events",null);
					if (!AppUtils.isNullOrEmpty(ldt_EVENTS)) {
						ldt = ldt + AppUtils.wrapXMLField("events",ldt_EVENTS);
					}

					String ldt_CONTACTS = db.getSetting("OUTLOOK_ONDEMAND_SYNC_LDT","contacts",null);
					if (!AppUtils.isNullOrEmpty(ldt_CONTACTS)) {
						ldt = ldt + AppUtils.wrapXMLField("contacts",ldt_CONTACTS);
					}

					if (!AppUtils.isNullOrEmpty(ldt)) {
						xml_message = xml_message + AppUtils.wrapXMLField("ondemand_lastdel_time", ldt);
					}

				}
				catch(Exception err2) {
					Logger.log("Write LDT Error:" + err2.getMessage());
				}

			}

			if (msg_attach!=null) {
				xml_message = xml_message + msg_attach;
			}


			me.messageXml = xml_message;

			me.build();

			// When canSendNow refuses, nothing is stored or sent and no reply task starts, yet the
			// session stays marked running and the method still returns true.
			if (MessageHelper.canSendNow(db.context, sendto, me)) {


				// The session keeps the stored message's row id in tick_start_convert.
				session.tick_start_convert =
						addSendMessage(db, ChatSettings.getInstance(db.context).getUserId(), sendto, me, 1);

				BuddyId bId = new BuddyId(me.message);
				bId.setMessage(me);
				XmppConnectionHolder.getInstance(db.context).send(bId, sendto, true);

				//wait for reply
				if (!userIDLEAndSchduleSync) {
					String title = db.context.getString(R.string.menu_sync);
					String msg = "Sync request has been sent to " + MACHINENAME + ".";

					SyncSessionManager.showNotification(db.context, sendto,title, msg);
					if (session.itemCount>0) {
						SyncSessionManager.showNotificationWait("Wait for reply from " + MACHINENAME + ", retry (" + session.itemCount + ")" );
					}
					else {
						SyncSessionManager.showNotificationWait("Wait for reply from " + MACHINENAME + ".");

						String request_msg = String.format(c.getString(R.string.sync_outlook_request), MACHINENAME);

						Toast.makeText(c, request_msg, Toast.LENGTH_SHORT).show();
					}
				}

				//start waiting for the reply
				SyncReplyTask reply_task = new SyncReplyTask();
				reply_task.settings = session;
				reply_task.context = c;

				reply_task.execute((Void[]) null);
			}

			db.flush();
			db.close();
			return true;
		}
		catch (Exception err) {
			Logger.log("sendSyncOutlookRequest Error:" + err.getMessage());
			return false;
		}
	}


	/**
	 * Sends this device's information (action 1031, sync type 1, item type 8) straight over XMPP
	 * without storing a row. The XML holds the upper-cased device id, an x_iskey field, the V2V
	 * sync info and an x_attsync list of available item kinds. Returns false for a blank recipient
	 * or an exception, true otherwise, including when canSendNow refused.
	 */
	public static boolean sendDeviceInfo(ContactDatabase db, Context ctx, String strSendTo) {
		strSendTo = MessageHelper.getUserId(strSendTo);

		Logger.log("sendVCODeviceInfo userid:" + strSendTo);

		if (AppUtils.isNullOrEmpty(strSendTo)) {
			return false;
		}

		try
		{
			MessageEntity msg = new MessageEntity();

			// The upper-cased id is used for vc_device_id only; x_iskey below wraps the id as
			// returned.
			final String device_id       = AppUtils.getAndroidId(ctx).toUpperCase();

			msg.message = "Device Information Received.";
			msg.messageAction = 1031;

			msg.syncType  = 1;
			msg.itemType  = 8;

			String xml_message = "<vc_device_id>" + device_id + "</vc_device_id>";
			String security_key = AppUtils.wrapXMLField("x_iskey", AppUtils.getAndroidId(ctx));
			xml_message  = xml_message + security_key;
			xml_message += SyncConnection.getV2VSyncInfo(ctx,db);

			String attachment_string = "";
			// Each available kind adds a True field; with notes and events available x_attsync
			// wraps those two, and with none the x_attsync element is left out.
			if (AppSettings.isAvailable(ctx,1)) {
				attachment_string += AppUtils.wrapXMLField("notes", "True");
			}

			if (AppSettings.isAvailable(ctx,3)) {
				attachment_string += AppUtils.wrapXMLField("tasks", "True");
			}

			if (AppSettings.isAvailable(ctx,4)) {
				attachment_string += AppUtils.wrapXMLField("contacts", "True");
			}

			if (AppSettings.isAvailable(ctx,2)) {
				attachment_string += AppUtils.wrapXMLField("events", "True");
			}

			if (!AppUtils.isNullOrEmpty(attachment_string)) {
				attachment_string =  AppUtils.wrapXMLField("x_attsync", attachment_string);
			}

			xml_message = xml_message + attachment_string;
			msg.messageXml = xml_message;
			msg.build();

			if (MessageHelper.canSendNow(ctx, strSendTo, msg)) {
				XmppConnectionHolder xmpp = XmppConnectionHolder.getInstance(ctx);
				BuddyId bId = new BuddyId(msg.message);
				bId.setMessage(msg);
				xmpp.send(bId, strSendTo, true);
			}

		}
		catch (Exception err) {
			Logger.log("sendVCOItem2IndividualUser Error:" + err.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Sends a plain chat message made from a BuddyId's text; a group name travels in the
	 * attachment field and sets sync type 1. The immediate path returns the handleIntentOnly
	 * result, or false if the insert failed; the queued path returns true without checking the
	 * insert.
	 */
	static public boolean sendMessageObject(TaskDatabase db, BuddyId o, String to, Context app, String group)
	{
		if(db==null) {
			return false;
		}

		if (AppUtils.isNullOrEmpty(to)) {
			return false;
		}

		long newID = -1;
		// This intent is replaced before use; the dispatched one is built after the row id is
		// known.
		Intent intent = new Intent(MainService.ACTION_SEND);
		intent.setClass(app, MainService.class);

		MessageEntity me = new MessageEntity();
		me.message = o.toString();
		me.toUserId = to;
		me.attachment = group;
		me.itemType = 0;

		// Without a group, syncType keeps the MessageEntity default.
		if (!AppUtils.isNullOrEmpty(group)) {
			me.syncType = 1;
		}

		String me_userid      = ChatSettings.getInstance(db.context).getUserId();

		if (MessageHelper.canSendNow(db.context, to, me)) {
			newID = addSendMessage(db, me_userid, to, me, 0);
			MessageHelper.broadcastMessageUpdate(db.context, to, me.itemGuid, true);

			if (newID > 0) {

				intent = new Intent(MainService.ACTION_SEND);
				intent.putExtra("msg_rowid", newID);
				intent.setClass(app, MainService.class);
				Logger.log("Message, sent");
				return MainService.handleIntentOnly(intent);
			}
			return false;
		}
		else {
			newID = addSendMessage(db, me_userid, to, me, 6);
			MessageHelper.broadcastMessageUpdate(db.context, to, me.itemGuid, true);
			Logger.log("Message, add to Queue)");
		}

		return true;
	}

	/**
	 * Sends an item sync acknowledgement (action 1032, sync type 1) with the text "ACK: " plus msg
	 * and strMessage as XML, taken as given. It uses the same immediate-or-queued split as the
	 * other stored sends. Returns false for a blank recipient or an exception, true otherwise.
	 */
	public static boolean sendSyncItemAckResult(TaskDatabase db, String strSendTo, String guid, int itemtype, String msg, String strMessage) {
		strSendTo = MessageHelper.getUserId(strSendTo);

		Logger.log("sendSyncVCOItemACKResult userid:" + strSendTo);
		Logger.log("sendSyncVCOItemACKResult itemType:" + itemtype);
		Logger.log("sendSyncVCOItemACKResult guid:" + guid);

		if (AppUtils.isNullOrEmpty(strSendTo)) {
			return false;
		}

		long newID = -1;
		String me_userid     = null;

		try
		{
			MessageEntity msgobj = new MessageEntity();

			me_userid               = ChatSettings.getInstance(db.context).getUserId();

			final String myvcid      	 = MessageHelper.buildVciId(db.context, me_userid);

			msgobj.message = "ACK: " + msg;
			msgobj.messageAction = 1032;

			msgobj.syncType  = 1;
			msgobj.itemType  = itemtype;

			msgobj.itemGuid =guid;
			msgobj.senderVcId = myvcid;
			msgobj.messageXml = strMessage;

			Logger.log("sendSyncVCOItemACKResult, ready to send.");

			if (MessageHelper.canSendNow(db.context, strSendTo, msgobj)) {


				newID = addSendMessage(db, me_userid, strSendTo, msgobj, 0);
				MessageHelper.broadcastMessageUpdate(db.context, strSendTo, null, false);

				Intent intent = new Intent(MainService.ACTION_SEND);
				intent.putExtra("msg_rowid", newID);
				intent.setClass(db.context, MainService.class);

				MainService.handleIntentOnly(intent);
				Logger.log("sendSyncVCOItemACKResult, sending message.");
			}
			else {
				newID = addSendMessage(db, me_userid, strSendTo, msgobj, 6);
				MessageHelper.broadcastMessageUpdate(db.context, strSendTo, msgobj.itemGuid, false);
				Logger.log("sendSyncVCOItemACKResult, add to Queue");
			}
		}
		catch (Exception err) {
			Logger.log("sendSyncVCOItemACKResult Error:" + err.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Wraps the text in a BuddyId and delegates to sendMessageObject.
	 */
	static public boolean sendMessageText(TaskDatabase db, String o, String to, Context app, String group) {
		return sendMessageObject(db,new BuddyId(o),to,app,group);
	}

	/**
	 * Requests sync of a single item from a machine (action 1003, sync type 2). The XML adds a
	 * vc_entryid taken from task.title to the usual header. When canSendNow allows, the row is
	 * stored with status 1 and the message is sent over XMPP. Returns true once built, even when
	 * it was not sent.
	 */
	static public boolean sendSyncOutlookItemRequest(TaskDatabase db,
										   String sendto,String MACHINENAME, String synct_id,
										   TaskRecord task)
	{
		boolean  bRet = false;

		Logger.log("sendSyncOutlookItemRequest userid:" + sendto);

		if (AppUtils.isNullOrEmpty(sendto)) {
			return false;
		}

		if (AppUtils.isNullOrEmpty(MACHINENAME)) {
			Logger.log("sendSyncOutlookItemRequest Invalid Machine name, skip :" + MACHINENAME);
			return false;
		}

		long machine_rowid = -9999L;
		if (AppSettings.isFolderSyncEnabled(db)) {
			// With folder sync on, an unknown machine ends the call with false before anything is
			// built.
			MachineEntity machine = db.findMachine(MACHINENAME);
			if (machine==null) {
				Logger.log("Cannot find machine with machine_rowid:" + machine_rowid);
				return bRet;
			}
			machine_rowid = machine.rowId;
			Logger.log("sendSyncOutlookItemRequest machine_rowid:" + machine_rowid);
		}

		try {

			MessageEntity me = new MessageEntity();

			final String device_id       = AppUtils.getAndroidId(db.context);

			me.message = String.format(db.context.getString(R.string.sync_outlook_item_request), MACHINENAME,task.title);


			me.messageAction = 1003;
			me.syncType  = 2;


			String guid = db.getItemGuid(task.itemType,task.rowId);
			String item_share_id = AppUtils.getItemShareId(db.context);

			me.itemType  = task.itemType;
			me.itemGuid = guid;
			me.shareId = item_share_id;

			String xml_message = "<vc_device_id>" + device_id + "</vc_device_id>";
			if (AppSettings.isFolderSyncEnabled(db)) {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">True</vc_" + "sync_folder" + ">";
			}
			else {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">False</vc_" + "sync_folder" + ">";
			}

			xml_message = xml_message + "<vc_machine_name>" + MACHINENAME + "</vc_machine_name>";
			xml_message = xml_message + "<vc_outlook_sync_id>" + synct_id + "</vc_outlook_sync_id>";


			xml_message = xml_message + "<vc_entryid>" + task.title + "</vc_entryid>";

			me.messageXml = xml_message;
			me.build();

			if (MessageHelper.canSendNow(db.context, sendto, me)) {


				addSendMessage(db, ChatSettings.getInstance(db.context).getUserId(), sendto, me, 1);


				XmppConnectionHolder xmpp = XmppConnectionHolder.getInstance(db.context);
				BuddyId bId = new BuddyId(me.message);
				bId.setMessage(me);
				xmpp.send(bId, sendto, true);
				MessageHelper.broadcastMessageUpdate(db.context, sendto, me.itemGuid, true);
			}

			bRet = true;
		}
		catch (Exception err) {
			Logger.log("sendSyncOutlookItemRequest Error:" + err.getMessage());
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Reports the result of an item attachment update to a machine (action 1012, sync type 2).
	 * RESULTMESSAGE is appended to the XML as given after the entry id. As with the item request,
	 * the row is stored with status 1 and sent only when canSendNow allows; true is returned once
	 * built.
	 */
	static public boolean sendSyncOutlookItemACKResult(TaskDatabase db,
										   String sendto,String MACHINENAME, String synct_id,
										   TaskRecord task, String RESULTMESSAGE)
	{
		boolean  bRet = false;

		Logger.log("sendSyncOutlookItemACKResult userid:" + sendto);

		if (AppUtils.isNullOrEmpty(sendto)) {
			return false;
		}

		if (AppUtils.isNullOrEmpty(MACHINENAME)) {
			Logger.log("sendSyncOutlookItemACKResult Invalid Machine name, skip :" + MACHINENAME);
			return false;
		}

		long machine_rowid = -9999L;
		if (AppSettings.isFolderSyncEnabled(db)) {
			MachineEntity machine = db.findMachine(MACHINENAME);
			if (machine==null) {
				Logger.log("Cannot find machine with machine_rowid:" + machine_rowid);
				return bRet;
			}
			machine_rowid = machine.rowId;
			Logger.log("sendSyncOutlookItemACKResult machine_rowid:" + machine_rowid);
		}

		try {

			MessageEntity me = new MessageEntity();

			final String device_id       = AppUtils.getAndroidId(db.context);

			me.message = String.format(db.context.getString(R.string.sync_outlook_attach_update));
			me.messageAction = 1012;
			me.syncType  = 2;

			String guid = db.getItemGuid(task.itemType,task.rowId);
			String item_share_id = AppUtils.getItemShareId(db.context);

			me.itemType  = task.itemType;
			me.itemGuid = guid;
			me.shareId = item_share_id;

			String xml_message = "<vc_device_id>" + device_id + "</vc_device_id>";
			if (AppSettings.isFolderSyncEnabled(db)) {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">True</vc_" + "sync_folder" + ">";
			}
			else {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">False</vc_" + "sync_folder" + ">";
			}

			xml_message = xml_message + "<vc_machine_name>" + MACHINENAME + "</vc_machine_name>";
			xml_message = xml_message + "<vc_outlook_sync_id>" + synct_id + "</vc_outlook_sync_id>";
			xml_message = xml_message + "<vc_entryid>" + task.title + "</vc_entryid>";
			xml_message = xml_message + RESULTMESSAGE;

			me.messageXml = xml_message;
			me.build();

			if (MessageHelper.canSendNow(db.context, sendto, me)) {


				addSendMessage(db, ChatSettings.getInstance(db.context).getUserId(), sendto, me, 1);

				XmppConnectionHolder xmpp = XmppConnectionHolder.getInstance(db.context);
				BuddyId bId = new BuddyId(me.message);
				bId.setMessage(me);
				xmpp.send(bId, sendto, true);
				MessageHelper.broadcastMessageUpdate(db.context, sendto, me.itemGuid, true);
			}

			bRet = true;
		}
		catch (Exception err) {
			Logger.log("sendSyncOutlookItemACKResult Error:" + err.getMessage());
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Sends a delete check for sync id synct_id to a machine (action 1009, sync type 2, item type
	 * 8). canSendNow is not consulted and no row is stored; the message goes straight to XMPP.
	 * msg_attach is appended as given.
	 */
	static public boolean sendSyncOutlookItemDeleteCheck(
			TaskDatabase db,
			String strSendTo,
			String MACHINENAME,
			String synct_id,
			String guid,
			String item_share_id,
			String msg_attach) {

		boolean  bRet = false;

		Logger.log("sendSyncOutlookItemDeleteCheck userid:" + strSendTo);

		if (AppUtils.isNullOrEmpty(strSendTo)) {
			return false;
		}

		if (AppUtils.isNullOrEmpty(MACHINENAME)) {
			Logger.log("sendSyncOutlookItemDeleteCheck Invalid Machine name, skip :" + MACHINENAME);
			return false;
		}

		long machine_rowid = -9999L;
		if (AppSettings.isFolderSyncEnabled(db)) {
			MachineEntity machine = db.findMachine(MACHINENAME);
			if (machine==null) {
				Logger.log("Cannot find machine with machine_rowid:" + machine_rowid);
				return bRet;
			}
			machine_rowid = machine.rowId;
			Logger.log("sendSyncOutlookItemDeleteCheck machine_rowid:" + machine_rowid);
		}

		try {

			MessageEntity me = new MessageEntity();

			final String device_id       = AppUtils.getAndroidId(db.context);

			me.message = "Sync Item Delete Check " + device_id;
			me.messageAction = 1009;
			me.syncType  = 2;

			me.itemType  = 8;
			me.itemGuid = guid;
			me.shareId = item_share_id;

			String xml_message = "<vc_device_id>" + device_id + "</vc_device_id>";
			if (AppSettings.isFolderSyncEnabled(db)) {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">True</vc_" + "sync_folder" + ">";
			}
			else {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">False</vc_" + "sync_folder" + ">";
			}

			xml_message = xml_message + "<vc_machine_name>" + MACHINENAME + "</vc_machine_name>";
			xml_message = xml_message + "<vc_outlook_sync_id>" + synct_id + "</vc_outlook_sync_id>";
			xml_message = xml_message + msg_attach;

			me.messageXml = xml_message;
			me.build();

			ChatSettings.getInstance(db.context).getUserId();
			BuddyId bId = new BuddyId(me.message);
			bId.setMessage(me);
			XmppConnectionHolder xmpp = XmppConnectionHolder.getInstance(db.context);
			xmpp.send(bId, strSendTo, true);


			bRet = true;
		}
		catch (Exception err) {
			Logger.log("sendSyncOutlookItemDeleteCheck Error:" + err.getMessage());
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Acknowledges the end of a sync session to a machine with action 1006 on success and 1007 on
	 * failure. Like the delete check it skips canSendNow and stores nothing. Returns true unless a
	 * check fails or something throws.
	 */
	static public boolean sendSyncOutlookSyncSuccess(TaskDatabase db,
										  String sendto,
										  String MACHINENAME, String synct_id, boolean bSuccess)
	{
		boolean  bRet = false;

		Logger.log("sendSyncOutlookSyncSuccess userid:" + sendto);

		if (AppUtils.isNullOrEmpty(sendto)) {
			return false;
		}

		if (AppUtils.isNullOrEmpty(MACHINENAME)) {
			Logger.log("sendSyncOutlookSyncSuccess Invalid Machine name, skip :" + MACHINENAME);
			return false;
		}

		long machine_rowid = -9999L;
		if (AppSettings.isFolderSyncEnabled(db)) {
			MachineEntity machine = db.findMachine(MACHINENAME);
			if (machine==null) {
				Logger.log("Cannot find machine with machine_rowid:" + machine_rowid);
				return bRet;
			}
			machine_rowid = machine.rowId;
			Logger.log("sendSyncOutlookSyncSuccess machine_rowid:" + machine_rowid);
		}

		try {

			MessageEntity me = new MessageEntity();

			final String device_id       = AppUtils.getAndroidId(db.context);

			me.message = "Sync Completed ACK from " + device_id;

			if (bSuccess) {
				me.messageAction = 1006;
			} else {
				me.messageAction = 1007;
			}

			me.syncType  = 2;
			me.itemType  = 8;

			String xml_message = "<vc_device_id>" + device_id + "</vc_device_id>";

			if (AppSettings.isFolderSyncEnabled(db)) {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">True</vc_" + "sync_folder" + ">";
			}
			else {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">False</vc_" + "sync_folder" + ">";
			}

			xml_message = xml_message + "<vc_machine_name>" + MACHINENAME + "</vc_machine_name>";
			xml_message = xml_message + "<vc_outlook_sync_id>" + synct_id + "</vc_outlook_sync_id>";

			me.messageXml = xml_message;
			me.build();

			ChatSettings.getInstance(db.context).getUserId();
			BuddyId bId = new BuddyId(me.message);
			XmppConnectionHolder xmpp = XmppConnectionHolder.getInstance(db.context);
			bId.setMessage(me);
			xmpp.send(bId, sendto, true);

			bRet = true;
		}
		catch (Exception err) {
			Logger.log("sendSyncOutlookSyncSuccess Error:" + err.getMessage());
			bRet = false;
		}

		return bRet;
	}


	/**
	 * Asks a machine for its information (action 9, sync type 2, item type 8). vc_msg_sync_online
	 * is added for machine_sync_req, and the on-demand support flag when either flag is set. Sent
	 * directly when canSendNow allows, never stored; returns true unless the recipient is blank or
	 * something throws.
	 */
	static public boolean sendMachineInfoRequest(TaskDatabase db, String strSendTo,String xml_msg, boolean machine_sync_req, boolean bAutomatic_Sync) {

		Logger.log("sendVCOMachineInfoRequest userid:" + strSendTo);
		Logger.log("sendVCOMachineInfoRequest message_xml:" + xml_msg);

		if (AppUtils.isNullOrEmpty(strSendTo)) {
			return false;
		}

		try
		{
			MessageEntity me = new MessageEntity();

			final String device_id       = AppUtils.getAndroidId(db.context);

			me.message = "Device " + device_id + " requests Machine Information";
			me.messageAction = 9;

			me.syncType  = 2;
			me.itemType  = 8;

			String xml_message = "<vc_device_id>" + device_id + "</vc_device_id>";
			if (AppSettings.isFolderSyncEnabled(db)) {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">True</vc_" + "sync_folder" + ">";
			}
			else {
				xml_message = xml_message + "<vc_" + "sync_folder" + ">False</vc_" + "sync_folder" + ">";
			}

			if (machine_sync_req) {
				xml_message = xml_message + "<vc_msg_sync_online>True</vc_msg_sync_online>";
			}

			if (machine_sync_req || bAutomatic_Sync) {
				try {
					if (SyncSessionManager.isSyncEnabled(db, strSendTo)) {
						xml_message = xml_message + AppUtils.wrapXMLField("msg_sync_ondemand_support","True");
					}
					else {
						xml_message = xml_message + AppUtils.wrapXMLField("msg_sync_ondemand_support","False");
					}

				}
				catch(Exception errtest) {
					//the on-demand flag is optional
				}
			}


			me.messageXml = xml_message;
			me.build();

			if (MessageHelper.canSendNow(db.context, strSendTo, me)) {
				BuddyId bId = new BuddyId(me.message);
				XmppConnectionHolder xmpp = XmppConnectionHolder.getInstance(db.context);
				bId.setMessage(me);
				xmpp.send(bId, strSendTo, true);
			}

		}
		catch (Exception err) {
			Logger.log("sendVCOItem2IndividualUser Error:" + err.getMessage());
			return false;
		}

		return true;

	}

	/**
	 * Asks MainService to run its "send" command for filename; the recipient travels in the "from"
	 * extra. Returns the result of handleIntentOnly, or false for a blank recipient.
	 */
	static public boolean sendFileTool(String filename, String to, Context c) {
		if (MessageHelper.isBlank(to)) {
			return false;
		}

		Logger.log("Tool sendFile:" + filename);

		Intent intent = new Intent(MainService.ACTION_COMMAND);
		intent.setClass(c,MainService.class);

		intent.putExtra("cmd", "send");
		intent.putExtra("args", filename);
		intent.putExtra("from", to);
		return (MainService.handleIntentOnly(intent));
	}

	/**
	 * Shows a yes/no dialog about stopping the running sync; both buttons go to one
	 * StopOldSyncListener built from the context alone.
	 */
	static private void showStopOldSyncDialog(Context c, String strSendTo, String MACHINENAME)
	{
		StopOldSyncListener listener = new StopOldSyncListener(c);

		new AlertDialog.Builder(c)
				.setTitle(R.string.menu_sync)
				.setMessage(R.string.sync_outlook_stop_old_sync)
				.setPositiveButton(R.string.yes, listener)
				.setNegativeButton(R.string.no, listener)
				.show();
	}

	/**
	 * Compares this app's signing certificates with those of another package. Only SIGNATURE_MATCH
	 * gives true; a package that is not installed yields SIGNATURE_UNKNOWN_PACKAGE and so false.
	 */
	public static boolean hasDonateSignature(Context context)
	{
		int result = context.getPackageManager().checkSignatures(context.getPackageName(), "com.googlecode.gtalksmsdonate");
		return (result == PackageManager.SIGNATURE_MATCH);
	}

	/**
	 * Cancels every sync session, then shows the same abort text as a toast and in the completion
	 * notification.
	 */
	public static void abortSync(Context context) {
		SyncSessionManager.cancelAllSyncs();

		Toast.makeText(context,
				context.getString(R.string.sync_abort),
				Toast.LENGTH_SHORT).show();

		SyncSessionManager.showNotificationComplete(context.getString(R.string.sync_abort));
	}
}
