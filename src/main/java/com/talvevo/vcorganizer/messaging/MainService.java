/*
 * Runs the chat connection as a started Android service and processes the sync and file-transfer
 * messages that arrive over it. onStartCommand queues each intent to a worker HandlerThread
 * through sendToServiceHandler2. handleIntent, which must run on that thread, first moves the
 * XmppConnectionHolder between connection states and then handles acknowledgements, sends,
 * received messages and commands. A received message goes through addMessage, which routes it by
 * syncType and messageAction to the handle* methods or stores it, and may then auto-import the
 * shared item or relay a comment. Those handlers share ContactDatabase rows, SyncSession objects
 * from SyncSessionManager, Buddy objects from MessageHelper and the attachment queue, while static
 * fields hold the handler, looper, wake lock, settings and connection holder that onCreate sets up
 * and onDestroy tears down.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.talvevo.vcorganizer.AppSettings;
import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.AttachSyncEntity;
import com.talvevo.vcorganizer.AttachmentQueueHelper;
import com.talvevo.vcorganizer.AttachmentUtils;
import com.talvevo.vcorganizer.Contact;
import com.talvevo.vcorganizer.DraftStore;
import com.talvevo.vcorganizer.EventData;
import com.talvevo.vcorganizer.ItemAttachments;
import com.talvevo.vcorganizer.ItemDetails;
import com.talvevo.vcorganizer.ItemEntity;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.MachineCache;
import com.talvevo.vcorganizer.MachineEntity;
import com.talvevo.vcorganizer.MessageEntity;
import com.talvevo.vcorganizer.NotificationChannelHelper;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.ResourceHolder;
import com.talvevo.vcorganizer.SyncItem;
import com.talvevo.vcorganizer.SyncSession;
import com.talvevo.vcorganizer.SyncSessionManager;
import com.talvevo.vcorganizer.SyncSummary;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.TaskDatabase;
import com.talvevo.vcorganizer.TaskItem;
import com.talvevo.vcorganizer.TaskRecord;
import com.talvevo.vcorganizer.V2vConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import org.jivesoftware.smack.XMPPConnection;

/**
 * The lint suppression covers the whole class; the channel-based notification builder in
 * showChatNotification is still guarded by its own Build.VERSION check.
 */
@SuppressLint("NewApi")
public class MainService extends Service {

    /**
     * Intent actions that handleIntent compares with equals. CONNECT, DISCONNECT and TOGGLE change
     * the requested connection state before updateListeners runs, while SEND and COMMAND are
     * handled after it.
     */
    public static String ACTION_CONNECT = "com.talvevo.vcorganizer.chat.action.CONNECT";
    public static String ACTION_DISCONNECT = "com.talvevo.vcorganizer.chat.action.DISCONNECT";
    public static String ACTION_TOGGLE = "com.talvevo.vcorganizer.chat.action.TOGGLE";
    public static String ACTION_SEND = "com.talvevo.vcorganizer.chat.action.SEND";
    public static String ACTION_COMMAND = "com.talvevo.vcorganizer.chat.action.COMMAND";

    /**
     * These two take different paths. RESEND is queued to the worker thread and starts
     * ResendOfflineMessagesThread. BROADCAST_STATUS is answered directly in onStartCommand on the
     * calling thread and never reaches handleIntent.
     */
    public static String ACTION_RESEND = "com.talvevo.vcorganizer.chat.action.RESEND";
    public static String ACTION_BROADCAST_STATUS = "com.talvevo.vcorganizer.chat.action.BROADCAST_STATUS";
    public static String ACTION_SMS_RECEIVED = "com.talvevo.vcorganizer.chat.action.SMS_RECEIVED";
    public static String ACTION_NETWORK_STATUS_CHANGED = "com.talvevo.vcorganizer.chat.action.NETWORK_STATUS_CHANGED";
    public static String ACTION_SMS_SENT = "com.talvevo.vcorganizer.chat.action.SMS_SENT";
    public static String ACTION_SMS_DELIVERED = "com.talvevo.vcorganizer.chat.action.SMS_DELIVERED";
    public static String ACTION_WIDGET = "com.talvevo.vcorganizer.chat.action.widget.ACTION";

    /**
     * CONNECTION_CHANGED is the filter registerXmppReceiver uses for StateChangeReceiver and is a
     * no-op if it reaches handleIntent. MESSAGE_RECEIVED and MESSAGE_ACK carry the extras
     * handleIntent reads, such as from, to, msg_packetid, MSG_VC, MSG_META and MSG_ENCRYPTED.
     */
    public static String ACTION_XMPP_MESSAGE_RECEIVED = "com.talvevo.vcorganizer.chat.action.XMPP.MESSAGE_RECEIVED";
    public static String ACTION_XMPP_PRESENCE_CHANGED = "com.talvevo.vcorganizer.chat.action.XMPP.PRESENCE_CHANGED";
    public static String ACTION_XMPP_CONNECTION_CHANGED = "com.talvevo.vcorganizer.chat.action.XMPP.CONNECTION_CHANGED";
    public static String ACTION_XMPP_SUBSCRIBE = "com.talvevo.vcorganizer.chat.action.XMPP.SUBSCRIBE";
    public static String ACTION_XMPP_MESSAGE_ACK = "com.talvevo.vcorganizer.chat.action.XMPP.MESSAGE_ACK";
    public static String ACTION_XMPP_LOGIN_PRESENCE_CHANGED = "com.talvevo.vcorganizer.chat.action.XMPP.LOGIN_PRESENCE_CHANGED";

    /**
     * Set to true at the end of onCreate and to false at the start of onDestroy.
     */
    public static boolean isRunning;
    /**
     * This is a constant true, so executeCommand never throws its AssertionError; handleIntent
     * checks cmd for null before calling it.
     */
    private static final boolean assertionsOff = true;

    /**
     * Every bind receives this same binder, created with this service instance.
     */
    private final IBinder binder = new ServiceBinder(this);
    /**
     * This channel id is passed both to the channel creation and to the status builder, so the
     * standby and status notifications use one channel.
     */
    String notificationChannelId = "Chat Status";
    /**
     * A non-null value means the standby notification was shown. showChatNotification sets it and
     * shows nothing while it is set, and cancelNotification clears it.
     * updateConnectionNotification calls startForeground only while it is set.
     */
    NotificationManager notificationManager;

    private static PendingIntent _chatPendingIntent;
    /**
     * Set in onCreate on the main thread and read by static callers; volatile makes the assignment
     * visible to them. sendToServiceHandler2 returns false while this is null.
     */
    private static volatile ServiceHandler serviceHandler;
    /**
     * The looper of the worker thread started in onCreate; onDestroy quits it.
     */
    private static volatile Looper serviceLooper;
    /**
     * Counts acquisitions made by acquireChatLock minus the releases at the end of
     * ACTION_XMPP_MESSAGE_RECEIVED; it is only written to the log.
     */
    private static int _lockCount = 0;
    private static Context appContext;
    private ContactDatabase database;

    /**
     * The id of the worker HandlerThread. handleIntent throws IllegalThreadStateException when it
     * runs on any other thread.
     */
    private long _workerThreadId;
    /**
     * Registered together with xmppManager in registerXmppReceiver, and unregistered in onDestroy
     * only when xmppManager was set.
     */
    private static BroadcastReceiver _xmppReceiver;
    /**
     * The settings singleton, set in onCreate. showStatusIcon, displayIconIndex and
     * acceptMucCommands are read from it, so onCreate must run before any of those readers.
     */
    private static ChatSettings _accountSettings;
    /**
     * Null until the first handleIntent calls registerXmppReceiver, and null again after
     * onDestroy. getConnectionState treats null as state 1.
     */
    private static XmppConnectionHolder xmppManager;

    /**
     * Created in onCreate. It executes the send command and is stopped by teardownListeners.
     */
    private SendFileCommand _fileCommandHandler;

    private static PowerManager _powerManager;
    /**
     * A partial wake lock created in onCreate. It is held while one received message is processed
     * in handleIntent.
     */
    private static PowerManager.WakeLock _wakeLock;
    /**
     * Built when the class is initialized, using the no-argument Handler constructor. Its posts
     * therefore go to the looper of the thread that first initialized MainService; postMessage
     * uses it.
     */
    private static volatile Handler mainHandler = new Handler();
    /**
     * Posts to the same worker looper as serviceHandler.
     */
    private static Handler workerHandler;
    /**
     * Incremented once per received message on the worker thread; it only tags the START and END
     * log lines.
     */
    static int  local_receive_count = 0;

    /**
     * Copies device details from a syncType 1, action 1031 reply into the sender's Buddy, but only
     * when x_iskey is present. machineKey comes from x_iskey, displayAlias from mlocal_ip, phone
     * from mlocal_sk, website from vv_duid and priority from mlocal_port; rank is reset to 0 and
     * email to null. The return is -1 on every path, and addMessage passes it back unchanged.
     */
    private long handleVcoDeviceReply(int action, String user_id, String strXML) {
        try {
            Logger.log("handleVCODeviceReply userid:" + user_id);
            Logger.log("handleVCODeviceReply strXML:" + strXML);
            String strStoreKey = AppUtils.extractVcTagValue(strXML, "x_iskey");
            Logger.log("handleVCODeviceReply strStoreKey:" + strStoreKey);
            if (AppUtils.isNullOrEmpty(strStoreKey) == false) {
                Buddy _buddy = MessageHelper.getBuddy(user_id);
                _buddy.machineKey = strStoreKey;
                _buddy.displayAlias = AppUtils.extractVcTagValue(strXML, "mlocal_ip");
                _buddy.rank = 0;
                _buddy.email = null;
                _buddy.phone = AppUtils.extractVcTagValue(strXML, "mlocal_sk");
                _buddy.website = AppUtils.extractVcTagValue(strXML, "vv_duid");
                try {
                    String strLocalPort = AppUtils.extractVcTagValue(strXML, "mlocal_port");
                    if (AppUtils.isNullOrEmpty(strLocalPort) == false) {
                        // A port such as "abc" makes parseInt throw. The inner catch then uses
                        // V2vConfig.syncPort, the same value an empty tag gets, so priority is
                        // always set once the key is present.
                        _buddy.priority = Integer.parseInt(strLocalPort);
                    } else {
                        _buddy.priority = V2vConfig.syncPort;
                    }
                } catch (Exception ex) {
                    _buddy.priority = V2vConfig.syncPort;
                    Logger.log("handleVCODeviceReply get local port error:" + ex.getMessage());
                }
            }
        } catch (Exception ex) {
            // A buddy lookup that returns null fails at the first field write and ends up here,
            // leaving the other fields untouched.
            Logger.log("handleVCODeviceReply:" + ex.getMessage());
        }
        return -1;
    }

    /**
     * Chooses the status stored after ACTION_SEND has delivered a message, and returns the updated
     * row count, or -1 when the write throws. Actions 11 and 1005 get 1. Actions 1020 and 1021
     * advance by current status: 1 or 19 give 1, 15 gives 19, and anything else gives 15, so a
     * message at 6 moves to 15, then 19, then 1 on later sends. Other actions get 15 when the
     * recipient buddy has isVCClient() true or client level 2, and 1 otherwise.
     */
    private long updateMessageSendStatus(long msg_rowID, String user_id, int actionType, int current_status) {
        // This default stays in place if the first try block throws part way, so a failed buddy
        // lookup still stores 1.
        int new_status = 1;
        try {
            Logger.log("updateMessageSendStatus action/current_status:" + actionType + "/" + current_status);
            if (actionType == 11 || actionType == 1005) {
                new_status = 1;
            } else if (actionType == 1021 || actionType == 1020) {
                if (current_status == 19 || current_status == 1) {
                    new_status = 1;
                } else if (current_status == 15) {
                    new_status = 19;
                } else {
                    new_status = 15;
                }
            } else {
                Buddy _buddy = MessageHelper.getBuddy(user_id);
                if (_buddy != null) {
                    if (_buddy.isVCClient() || _buddy.getVcClientLevel() == 2) {
                        new_status = 15;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log("updateMessageSendStatus 1 Error:" + ex.getMessage());
        }
        try {
            long updNo = this.database.updateMessageStatus(msg_rowID, new_status);
            Logger.log("updateMessageSendStatus upd/new_status:" + updNo + "/" + new_status);
            return updNo;
        } catch (Exception ex2) {
            Logger.log("updateMessageSendStatus 2 Error:" + ex2.getMessage());
            return -1L;
        }
    }

    /**
     * Handles a status-100 result that a level-2 peer sends back for an item message this device
     * sent earlier. It finds that message by guid and shareId, reads the result code, entryid and
     * storeid, and may tie the result to a running SyncSession. It then resolves the local item
     * row, records the result through SyncSessionManager and queues attachments. It returns the
     * message row id when the message is found and the checks pass, and -1 otherwise.
     */
    private long handleOutlookSyncResult(String from, String to, MessageEntity me) {
        long ret_rowID = -1L;
        int result_code = 0;
        long msg_rowID = -1L;
        // Filled by processOutlookUpdateNote and then read by updateSyncHistory, so those two
        // calls must stay in that order.
        ArrayList<SyncItem> syncItemList = new ArrayList<>();
        try {
            Logger.log("handleOutlookSyncResult");
            // -9999 is the machine row id whenever AppSettings.isEntOrUsbLicensed is false. It is
            // passed unchanged to updateSyncHistory and handleFileAttachments.
            long machine_rowID = -9999L;
            SyncSession syncSession = null;
            me.logDetails();
            // A fresh summary is used unless a matching session entry is found. In that case the
            // session's own syncStats object replaces it, and the history update counts into the
            // session.
            SyncSummary syncSummary = new SyncSummary();
            if (!AppUtils.isNullOrEmpty(me.guid) && !AppUtils.isNullOrEmpty(me.shareId)) {
                // The third argument is the syncType, so results are matched only against messages
                // stored with sync type 2.
                msg_rowID = this.database.findMessageRowId(me.guid, me.shareId, 2);
                if (msg_rowID >= 0) {
                    try {
                        // A missing tag leaves result_code at 0, and a non-numeric one resets it
                        // to 0.
                        String strResultCode = AppUtils.extractVcTagValue(me.messageXml, "sync_result_code");
                        if (!AppUtils.isNullOrEmpty(strResultCode)) {
                            result_code = Integer.parseInt(strResultCode);
                        }
                    } catch (Exception ex) {
                        result_code = 0;
                    }
                    ret_rowID = msg_rowID;
                    String strSyncResult = AppUtils.extractVcTagValue(me.messageXml, "msg_sync_result");
                    // Empty values are turned into null, so the calls below receive null rather
                    // than an empty string.
                    if (AppUtils.isNullOrEmpty(strSyncResult)) {
                        strSyncResult = null;
                    }
                    String strEntryID = AppUtils.extractVcTagValue(me.messageXml, "entryid");
                    if (AppUtils.isNullOrEmpty(strEntryID)) {
                        strEntryID = null;
                    }
                    String strStoreID = AppUtils.extractVcTagValue(me.messageXml, "storeid");
                    if (AppUtils.isNullOrEmpty(strStoreID)) {
                        strStoreID = null;
                    }
                    String strMachineMInfo = AppUtils.extractVcTagValue(me.messageXml, "machine_info");
                    String strHostname = null;
                    // The host name is nested inside machine_info. Without that tag strHostname
                    // stays null, and null is what reaches the machine lookup and getSession.
                    if (!AppUtils.isNullOrEmpty(strMachineMInfo)) {
                        strHostname = AppUtils.extractVcTagValue(strMachineMInfo, "machine_name");
                    }
                    // When isEntOrUsbLicensed is true, the result is accepted only for a machine
                    // that MachineCache already knows. Otherwise machine_rowID stays -9999.
                    if (AppSettings.isEntOrUsbLicensed(this.database)) {
                        String outlookStoreId = AppUtils.extractVcTagValue(strMachineMInfo, "storeid");
                        machine_rowID = MachineCache.getMachineRowId(this.database, strHostname, outlookStoreId);
                        if (machine_rowID < 0) {
                            Logger.log("Cannot find machine by name:" + strHostname);
                            return -1L;
                        }
                    }
                    // Only actions 1005 and 11 are tied to a session. They are rejected when the
                    // session is missing or its sync id no longer matches, so a late result from
                    // an earlier run changes nothing.
                    if (me.messageAction == 1005 || me.messageAction == 11) {
                        try {
                            String outlookSyncId = AppUtils.extractVcTagValue(me.messageXml, "outlook_sync_id");
                            syncSession = SyncSessionManager.getSession(strHostname, outlookSyncId, true);
                            if (syncSession == null) {
                                Logger.log("Cannot find session, skip sync_id:" + outlookSyncId);
                                return -1L;
                            } else if (!syncSession.isValidSyncId(outlookSyncId)) {
                                Logger.log("Invalid Sync Session, skip sync_id:" + outlookSyncId);
                                return -1L;
                            } else {
                                boolean hasSyncEntry = false;
                                // Session entries bound for the peer keep the message row id in
                                // their reminderTime field. The first match is marked status 1 and
                                // the loop stops; finding no match is only logged, and processing
                                // continues.
                                for (int j = 0; j < syncSession.itemList2Outlook.size(); j++) {
                                    if (syncSession.itemList2Outlook.get(j).reminderTime == msg_rowID) {
                                        syncSession.itemList2Outlook.get(j).status = 1;
                                        syncSummary = syncSession.syncStats;
                                        hasSyncEntry = true;
                                        Logger.log("handleOutlookSyncResult, find sync entry,  msg_rowid:" + msg_rowID);
                                        break;
                                    }
                                }
                                if (!hasSyncEntry) {
                                    Logger.log("Cannot find sync entry, skip, msg_rowid:" + msg_rowID);
                                }
                            }
                        } catch (Exception ex2) {
                            // An exception while updating the session is logged, and the result is
                            // still stored below.
                            ret_rowID = msg_rowID;
                            Logger.log("Update Session Error:" + ex2.getMessage());
                        }
                    }
                    Logger.log("handleOutlookSyncResult sync_result :" + strSyncResult);
                    Logger.log("handleOutlookSyncResult storeID :" + strStoreID);
                    Logger.log("handleOutlookSyncResult entryID :" + strEntryID);
                    Logger.log("handleOutlookSyncResult strHostname :" + strHostname);
                    long item_rowID = -1;
                    long primary_folder_rowID = 0;
                    String strTable = null;
                    // Item types map to tables: 1 notes, 2 events, 3 tasks, 4 contacts, 7
                    // categories. Any other type leaves strTable null and item_rowID at -1.
                    if (me.itemType == 1) {
                        strTable = "notes";
                        // Actions 8 and 11 look up no local row, which leaves item_rowID at -1 and
                        // the primary folder at 0. For other actions the block below runs only
                        // when the lookup gives a positive id.
                        if (me.messageAction == 8 || me.messageAction == 11) {
                            item_rowID = -1;
                            primary_folder_rowID = 0;
                        } else {
                            item_rowID = this.database.getRowIdByGuid("notes", me.guid);
                            primary_folder_rowID = this.database.getLongValue("notes", item_rowID, "primary_folder_rowid");
                        }
                    }

                    if (me.itemType == 3) {
                        strTable = "tasks";
                        if (me.messageAction == 8 || me.messageAction == 11) {
                        } else {
                            item_rowID = this.database.getRowIdByGuid("tasks", me.guid);
                            primary_folder_rowID = this.database.getLongValue("tasks", item_rowID, "primary_folder_rowid");
                        }
                    }

                    if (me.itemType == 2) {
                        strTable = "events";
                        if (me.messageAction == 8 || me.messageAction == 11) {
                        } else {
                            item_rowID = this.database.getRowIdByGuid("events", me.guid);
                            primary_folder_rowID = this.database.getLongValue("events", item_rowID, "primary_folder_rowid");
                        }
                    }
                    if (me.itemType == 4) {
                        strTable = "contacts";
                        if (me.messageAction == 8 || me.messageAction == 11) {
                        } else {
                            item_rowID = this.database.getRowIdByGuid("contacts", me.guid);
                            primary_folder_rowID = this.database.getLongValue("contacts", item_rowID, "primary_folder_rowid");
                        }
                    }
                    if (me.itemType == 7) {
                        strTable = "categories";
                        if (me.messageAction == 8 || me.messageAction == 11) {
                        } else {
                            item_rowID = this.database.getRowIdByGuid("categories", me.guid);
                            primary_folder_rowID = this.database.getLongValue("categories", item_rowID, "primary_folder_rowid");
                        }
                    }
                    // Proceeds when a local row was found, or when the action is 8 or 11, the two
                    // actions that carry no local row id.
                    if (item_rowID > 0 || me.messageAction == 8 || me.messageAction == 11) {
                        SyncSessionManager.processOutlookUpdateNote(syncItemList, strSyncResult, 0, primary_folder_rowID, item_rowID, strEntryID, AppSettings.isEntOrUsbLicensed(this.database));
                        SyncSessionManager.updateSyncHistory(null, this.database, syncItemList, strTable, strStoreID, machine_rowID, syncSummary);
                        int result_code_new = result_code;
                        // Action 11 stores the returned title on the original message instead of
                        // processing attachments. Every other action checks x_afiles for
                        // attachment requests.
                        if (me.messageAction != 11) {
                            if (handleFileAttachments(machine_rowID, me.syncType, me.fromUser, me.itemType, item_rowID, me.messageXml, true)) {
                                // Without a session, the attachment service is started soon. With
                                // a session, only its isSyncRunning flag is set, and no service
                                // start is requested here.
                                if (syncSession == null) {
                                    AttachmentUtils.startAttachmentsServiceSoon(appContext);
                                } else {
                                    syncSession.isSyncRunning = true;
                                }
                            }
                        } else {
                            String strTitle = AppUtils.extractVcTagValue(me.messageXml, "title");
                            if (!AppUtils.isNullOrEmpty(strTitle)) {
                                this.database.updateMessage(msg_rowID, strTitle, null, 2, null, null);
                            }
                        }
                        // banMessageSyncStatus writes the code and sets msg_status to 2 for a
                        // positive code or -1 otherwise; for example, code 0 from a missing tag
                        // gives -1. setSyncSucceeded is called whatever the code is.
                        banMessageSyncStatus(msg_rowID, result_code_new);
                        AppSettings.setSyncSucceeded(this.database, true);
                    }
                    // For categories, the time of this result is saved as a property keyed
                    // LASTSYNC- plus the host name, except for action 1005. A null host name gives
                    // the key LASTSYNC-null.
                    if (me.itemType == 7 && me.messageAction != 1005) {
                        this.database.setProperty("LASTSYNC-" + strHostname, "categories", this.database.getCurrentTimestamp());
                    }
                    return ret_rowID;
                }
                Logger.log("Cannot find the message by GUID and SHARE_ID, skip");
            } else {
                Logger.log("Invalid GUID or SHARE_ID, skip");
            }
            return -1L;
        } catch (Exception ex3) {
            Logger.log("handleOutlookSyncResult Error:" + ex3.getMessage());
            // ret_rowID is -1 before the message is found and msg_rowID after, so an exception
            // late in processing still reports the matched row.
            return ret_rowID;
        }
    }

    /**
     * Takes one message and either hands it to a protocol handler or stores it. Actions 1022 and
     * 1023 go to the attachment reply handlers for any sync type. Sync type 1 handles actions
     * 1031, 1021 and 1032 and stores everything else. Sync type 2 is accepted only from a buddy
     * with client level 2 and always goes to a handler, never to storage. A stored message returns
     * its new row id, a duplicate returns -1, a skipped sync message returns 0, and any uncaught
     * error returns -1.
     */
    private long addMessage(String from, String to, MessageEntity me, int whereFrom) {
        boolean isOutlook = false;
        try {
            Logger.log("AddMessage:" + me.message);
            Logger.log("AddMessage  me.item_type:" + me.itemType);
            Logger.log("AddMessage  me.sync_type:" + me.syncType);
            Logger.log("AddMessage:" + whereFrom);
            // fromUser and toUser are replaced with bare user ids before any handler sees the
            // entity.
            me.fromUser = MessageHelper.getUserId(from);
            me.toUser = MessageHelper.getUserId(to);
            if (me.messageAction == 1022) {
                return handleFileAttachmentsReply(me.fromUser, me.messageXml, me, true);
            } else if (me.messageAction == 1023) {
                return handleFileAttachmentsIncomingReply(me.fromUser, me.messageXml, me, true);
            }
            if (me.syncType == 1) {
                if (me.messageAction == 1031) {
                    return handleVcoDeviceReply(me.syncType, me.fromUser, me.messageXml);
                } else if (me.messageAction == 1021) {
                    return handleFileAttachmentsIncomingRequest(me.fromUser, me.messageXml, me);
                } else if (me.messageAction == 1032) {
                    return handleVcoItemAckReply(me.fromUser, me.messageXml, me);
                }
            } else if (me.syncType == 2) {
                try {
                    Buddy _buddy = MessageHelper.getBuddy(me.fromUser);
                    if (_buddy != null && _buddy.getVcClientLevel() == 2) {
                        isOutlook = true;
                    }
                } catch (Exception ex) {
                    isOutlook = false;
                }
                Logger.log("AddMessage isOutlookClient:" + isOutlook);
                if (!isOutlook) {
                    Logger.log("AddMessage message is not synced from Outlook client, skip.");
                    return 0L;
                } else if (me.messageAction == 10) {
                    Logger.log("AddMessage MSG_ITEM_ACTION_OUTLOOK_ONLINE request");
                    SyncMessageSender.sendMachineInfoRequest(database, me.fromUser, me.messageXml, true, false);
                    return 0L;
                } else if (me.messageAction == 20) {
                    return handleVcoSyncRequest(me.fromUser, me.toUser, me);
                } else {
                    if (me.messageAction == 12) {
                        return handleOutlookMachineInfoReply(me.fromUser, me.toUser, me);
                    } else if (me.messageAction == 1001) {
                        return handleOutlookSyncReply(me.fromUser, me.toUser, me);
                    } else if (me.messageAction == 1002) {
                        return handleOutlookSyncEntryIds(me.fromUser, me.toUser, me);
                    } else if (me.messageAction == 1004) {
                        return handleOutlookItemSyncAck(me.fromUser, me.toUser, me);
                    } else if (me.messageAction == 1013) {
                        return handleOutlookItemSyncAckReply(me.fromUser, me.toUser, me);
                    } else if (me.messageAction == 1010) {
                        return handleOutlookItemDeleteResult(me.fromUser, me.toUser, me);
                    } else if (me.messageAction == 1008) {
                        return handleOutlookComplete(me.fromUser, me.toUser, me);
                    } else if (me.messageAction == 30) {
                        return handleOutlookOnDemandSyncRequest(me.fromUser, me.toUser, me);
                    } else if (me.status == 100) {
                        return handleOutlookSyncResult(me.fromUser, me.toUser, me);
                    } else {
                        Logger.log("Outlook sync, but invalid message status");
                        return 0L;
                    }
                }
            }
            try {
                Logger.log("AddReceivedMessage me.packetID:" + me.packetId);
                // Only packet ids that start with VCI- and are longer than five characters are
                // checked, so VCI-12 is checked but VCI-1 is not. A failure in the check is
                // logged, and the message is still stored.
                if (!AppUtils.isNullOrEmpty(me.packetId) && me.packetId.length() > 5 && me.packetId.substring(0, 4).compareTo("VCI-") == 0) {
                    Logger.log("AddReceivedMessage checking packetid for duplication.");
                    if (this.database.packetIdExists(me.packetId)) {
                        Logger.log("Message with this packetid already exists, it's ignored.");
                        return -1L;
                    }
                }
            } catch (Exception ex2) {
                Logger.log("Check PacketID Error:" + ex2.getMessage());
            }
            // A message without a creator is attributed to its sender. sendComments2Members and
            // the notification code rely on creator for comments.
            if (AppUtils.isNullOrEmpty(me.creator)) {
                me.creator = me.fromUser;
            }
            // A second message with the same guid and shareId is dropped before anything is
            // written. Messages with no guid skip this check.
            if (!AppUtils.isNullOrEmpty(me.guid) && this.database.messageExists(me.guid, me.shareId)) {
                Logger.log("Message already exist, it's ignored.");
                return -1L;
            }
            String strUserID = MessageHelper.getUserId(from);
            Buddy _buddy3 = MessageHelper.getBuddy(strUserID);
            try {
                // File messages of item types 0, 6, 9 and 10 are written out, keeping the original
                // base name: voice files go to the buddy's voice directory, other files to its
                // download directory. Afterwards strFile points at the new path, and msg_file_meta
                // and msg_file are removed from messageXml. An unknown sender makes _buddy3 null,
                // so the save throws and is logged, and the message is stored with its original
                // strFile.
                if (!AppUtils.isNullOrEmpty(me.strFile) && (me.itemType == 9 || me.itemType == 6 || me.itemType == 10 || me.itemType == 0)) {
                    File f = new File(me.strFile);
                    Logger.log("AddMessage me.strFile:" + me.strFile);
                    String strDestFile = null;
                    if (SyncSessionManager.isVoiceFile(me.strFile)) {
                        strDestFile = MessageHelper.getVoiceDirectory(appContext, _buddy3.getUserId()) + "/" + f.getName();
                    } else {
                        strDestFile = MessageHelper.getDownloadDirectory(appContext, _buddy3.getUserId(), me.strFile) + "/" + f.getName();
                    }
                    Logger.log("AddMessage fileDest:" + strDestFile);
                    me.saveVoiceToFile(strDestFile);
                    me.strFile = strDestFile;
                    me.messageXml = AppUtils.removeXMLField(me.messageXml, "msg_file_meta");
                    me.messageXml = AppUtils.removeXMLField(me.messageXml, "msg_file");
                }
            } catch (Exception ex3) {
                Logger.log("Save Voice Error:" + ex3.getMessage());
            }
            // whereFrom is stored with the row and is also copied to the buddy's lastMessageStatus
            // below.
            long rowID2 = this.database.addMessage(me.fromUser, me.toUser, me, whereFrom);
            me.rowId = rowID2;
            if (rowID2 > 0 && _buddy3 != null) {
                try {
                    String strNewMessage = me.message;
                    // The [FILE] placeholder is shown in the buddy entry as a localized voice,
                    // image or file label instead of the literal text.
                    if (AppUtils.isEqualNullSafe("[FILE]", me.message)) {
                        if (SyncSessionManager.isVoiceFile(me.strFile)) {
                            strNewMessage = appContext.getString(R.string.have_voice_message);
                        } else if (MessageHelper.isImageFile(me.strFile)) {
                            strNewMessage = appContext.getString(R.string.image_received);
                        } else {
                            strNewMessage = appContext.getString(R.string.file_message);
                        }
                    }
                    _buddy3.setLastMessage(strNewMessage);
                    _buddy3.lastMessageStatus = whereFrom;
                    _buddy3.lastMessageRowId = rowID2;
                    this.database.updateBuddy(_buddy3);
                    Logger.log("Last Message is updated.");
                } catch (Exception ex4) {
                    Logger.log("Update Last Message is Error:" + ex4.getMessage());
                }
            }
            Logger.log("Checking AutoImport me.item_rowid");
            me.logDetails();
            long delete_msg_rowID = -1;
            // A non-delete item message of type 1, 2, 3, 4 or 7 whose guid already has a deleted
            // message is marked banned with item_is_deleted_item. A positive delete_msg_rowID also
            // stops the auto-import below, so a deleted item is not created again.
            if (me.messageAction != 8 && whereFrom == 3 && (me.itemType == 1 || me.itemType == 3 || me.itemType == 2 || me.itemType == 4 || me.itemType == 7)) {
                delete_msg_rowID = this.database.findDeletedMessageRowId(me.guid, me.itemType);
                Logger.log("delete_msg_rowID:" + delete_msg_rowID);
                if (delete_msg_rowID > 0) {
                    banMessage(me.rowId, appContext.getString(R.string.item_is_deleted_item));
                }
            }
            // Auto-import covers types 1, 2, 3 and 4 only; categories (7) are checked for deletion
            // above but are never imported here. autoImport receives the raw from address, not the
            // bare user id.
            if (delete_msg_rowID <= 0 && whereFrom == 3 && (me.itemType == 1 || me.itemType == 3 || me.itemType == 2 || me.itemType == 4)) {
                autoImport(me, from);
            }
            // Only comment items that have a creator are relayed; sendComments2Members applies its
            // own further checks.
            if (me.itemType == 6 && !AppUtils.isNullOrEmpty(me.creator)) {
                sendComments2Members(me, me.fromUser);
            }
            return rowID2;
        } catch (Exception ex5) {
            Logger.log("AddMessage Error:" + ex5.getMessage());
            return -1L;
        }
    }

    /**
     * Receives one chunk of a file that this device asked the peer for, and matches it against the
     * head of the attachment queue for this sender and sync type. Chunks must arrive in order:
     * x_afNextSyncIndex has to equal the queued nextSyncIndex and stay within x_afsteps. Each
     * chunk is saved with saveChunkFile. After the last one, convertChunksToFile joins them and
     * the file is added to the item's attachments. It returns 1 only when the peer reports a
     * negative err_code, and -1 on every other path.
     */
    private long handleFileAttachmentsIncomingReply(String from, String strXML, MessageEntity me, boolean bProcessOutlookKey) {
        try {
            Logger.log("handleFileAttachmentsIncomingReply strXML:" + strXML);
            String android_key = AppUtils.extractVcTagValue(strXML, "x_afankey");
            String strSyncIndex = AppUtils.extractVcTagValue(strXML, "x_afNextSyncIndex");
            Logger.log("handleFileAttachmentsIncomingReply android_key:" + android_key);
            Logger.log("handleFileAttachmentsIncomingReply strSyncIndex:" + strSyncIndex);
            // Both the index and the android key are required; without them nothing is dequeued.
            if (!AppUtils.isNullOrEmpty(strSyncIndex) && !AppUtils.isNullOrEmpty(android_key)) {
                Buddy _buddy = MessageHelper.getBuddy(from);
                _buddy.sortOrder = 0;
                long msg_rowID = this.database.findMessageRowId(me.guid, me.shareId, me.syncType);
                // If the original request message is gone, the queue entry is dequeued and the
                // reply is ignored.
                if (msg_rowID < 0) {
                    Logger.log("handleFileAttachmentsIncomingReply Cannot find the message entity, skip attachment sync.");
                    this.database.dequeueAttachment(from, me.syncType, msg_rowID);
                    return -1L;
                }
                AttachSyncEntity aEntity = this.database.getQueuedAttachment(from, me.syncType);
                if (aEntity == null) {
                    Logger.log("handleFileAttachmentsIncomingReply aEntity is null, and will skip");
                    this.database.dequeueAttachment(from, me.syncType, msg_rowID);
                    return -1L;
                }
                Logger.log("handleFileAttachmentsIncomingReply aEntity.file_android_key:" + aEntity.androidKey);
                Logger.log("handleFileAttachmentsIncomingReply aEntity.item_rowid:" + aEntity.itemRowid);
                Logger.log("handleFileAttachmentsIncomingReply aEntity.itemtype:" + aEntity.itemType);
                try {
                    // A negative err_code from the peer ends this transfer: banMessageSyncStatus
                    // writes the code and sets msg_status to -1, and the entry is dequeued. A
                    // non-numeric code is only logged, and processing continues.
                    String strRtnCode = AppUtils.extractVcTagValue(strXML, "err_code");
                    if (!AppUtils.isNullOrEmpty(strRtnCode)) {
                        int rtnCode = Integer.parseInt(strRtnCode);
                        if (rtnCode < 0) {
                            banMessageSyncStatus(msg_rowID, rtnCode);
                            this.database.dequeueAttachment(from, me.syncType, msg_rowID);
                            return 1L;
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("handleFileAttachmentsIncomingReply handle error_code Error:" + ex.getMessage());
                }
                // The request message is set to status 2 before any chunk is stored. If no row is
                // updated, the entry is dequeued.
                if (this.database.updateMessage(msg_rowID, null, null, 2, null, null) <= 0) {
                    Logger.log("handleFileAttachmentsIncomingReply Cannot update the message entity, skip attachment sync.");
                    this.database.dequeueAttachment(from, me.syncType, msg_rowID);
                    return -1L;
                }
                int sync_index = Integer.parseInt(strSyncIndex);
                if (aEntity != null && AppUtils.isEqualNullSafe(aEntity.androidKey, android_key)) {
                    Logger.log("handleFileAttachmentsIncomingReply android_key found in queue");
                    Logger.log("handleFileAttachmentsIncomingReply sync_index (from Sender):" + sync_index);
                    Logger.log("handleFileAttachmentsIncomingReply next_sync_index (in Queue):" + aEntity.nextSyncIndex);
                    // A chunk whose index differs from the expected one, such as a repeat of index
                    // 2 when 3 is expected, is ignored and leaves the queue unchanged.
                    if (sync_index == aEntity.nextSyncIndex) {
                        int fileStepSize = -1;
                        try {
                            // A missing or non-numeric x_afsteps gives -1. Any non-negative index
                            // is then greater than -1, so the entry is dequeued below.
                            fileStepSize = Integer.parseInt(AppUtils.extractVcTagValue(strXML, "x_afsteps"));
                        } catch (Exception fex) {
                            Logger.log("Get Step Size Error:" + fex.getMessage());
                            fileStepSize = -1;
                        }
                        try {
                            Logger.log("Step Size:" + fileStepSize);
                            if (fileStepSize > 0 && sync_index <= fileStepSize) {
                                String fileName = AppUtils.extractVcTagValue(strXML, "x_afname");
                                // The name must be a single plain file name before it is used for
                                // chunk storage; otherwise the reply is ignored without dequeuing.
                                if (!isPlainFileName(fileName)) {
                                    Logger.log("handleFileAttachmentsIncomingReply invalid file name, ignore");
                                    return -1L;
                                }
                                String fileContent = AppUtils.extractVcTagValue(strXML, "x_afcontent");
                                // The part before the last dot becomes the name of the joined
                                // file, so a.b.c becomes a.b. A name with no dot makes substring
                                // throw, and the catch below returns -1.
                                String origFileName = fileName.substring(0, fileName.lastIndexOf(46));
                                String android_source_key = AppUtils.extractVcTagValue(strXML, "x_iskey");
                                // Only a missing tag (null) falls back to the buddy's machineKey;
                                // an empty tag is kept as it is.
                                if (android_source_key == null) {
                                    android_source_key = _buddy.machineKey;
                                }
                                String strOutLookKey = AppUtils.extractVcTagValue(strXML, "x_afItemEntryID");
                                ItemAttachments effectiveAttachedFiles = new ItemAttachments(getApplicationContext());
                                effectiveAttachedFiles.sourceKey = android_source_key;
                                effectiveAttachedFiles.entryIdKey = strOutLookKey;
                                // Attachment sync info is loaded for the queued item and narrowed
                                // by the queued itemOrgDate. The chunk is stored under the
                                // effective itemRowId, which can differ from aEntity.itemRowid.
                                effectiveAttachedFiles.loadAttachmentsSyncInfo(this.database, aEntity.itemRowid, aEntity.itemType, effectiveAttachedFiles.sourceKey, effectiveAttachedFiles.entryIdKey);
                                effectiveAttachedFiles = effectiveAttachedFiles.getEffectiveAttachedFiles(this.database, aEntity.itemOrgDate);
                                AttachmentUtils.saveChunkFile(appContext, effectiveAttachedFiles.itemRowId, aEntity.itemType, aEntity.androidKey, fileName, fileContent, android_source_key);
                                // With 3 steps, chunk 1 moves nextSyncIndex to 2 and chunk 2 moves
                                // it to 3. Each change is written back to the queue, so the next
                                // reply is checked against it.
                                if (sync_index < fileStepSize) {
                                    aEntity.nextSyncIndex++;
                                    aEntity.saveDB2Queue(this.database, from, me.syncType, false, true, msg_rowID);
                                    return -1L;
                                } else if (sync_index == fileStepSize && AttachmentUtils.convertChunksToFile(appContext, effectiveAttachedFiles.itemRowId, aEntity.itemType, aEntity.androidKey, origFileName, android_source_key, aEntity.lmt)) {
                                    effectiveAttachedFiles.addFileFromSync(this.database, effectiveAttachedFiles.itemRowId, aEntity.itemType, aEntity.name, aEntity.outlookKey, aEntity.androidKey, false);
                                    effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, aEntity.itemType, android_source_key, strOutLookKey);
                                    aEntity.nextSyncIndex++;
                                    aEntity.saveDB2Queue(this.database, from, me.syncType, false, true, msg_rowID);
                                    return -1L;
                                }
                                return -1L;
                            } else if (sync_index > fileStepSize) {
                                this.database.dequeueAttachment(from, me.syncType, msg_rowID);
                                return -1L;
                            } else {
                                return -1L;
                            }
                        } catch (Exception ex2) {
                            Logger.log("handleFileAttachmentsIncomingReply process item Error:" + ex2.getMessage());
                            return -1L;
                        }
                    } else {
                        Logger.log("handleFileAttachmentsIncomingReply invalid sync index, ignore");
                        return -1L;
                    }
                } else if (aEntity != null) {
                    Logger.log("handleFileAttachmentsIncomingReply invalid file_android_key:" + android_key);
                    return -1L;
                } else {
                    return -1L;
                }
            }
            Logger.log("handleFileAttachmentsIncomingReply invalid sync_index or android_key, skip.");
            return -1L;
        } catch (Exception ex4) {
            Logger.log("handleFileAttachmentsIncomingReply Error:" + ex4.getMessage());
            return -1L;
        }
    }

    /**
     * Accepts only a single file name. Null, empty, "." and "..", any name with a backslash, and
     * any name that File.getName shortens are rejected. For example b.txt passes, while a/b.txt
     * fails because getName returns b.txt.
     */
    private static boolean isPlainFileName(String fileName) {
        if (AppUtils.isNullOrEmpty(fileName) || fileName.equals(".") || fileName.equals("..")) {
            return false;
        }
        return fileName.indexOf('\\') < 0 && fileName.equals(new File(fileName).getName());
    }

    /**
     * Starts at most one ResendOfflineMessagesThread, judged by its static bResending flag. Callers run on the
     * worker thread. A start error is only logged.
     */
    private void startResendThread(int sync_type) {
        try {
            if (!ResendOfflineMessagesThread.bResending) {
                ResendOfflineMessagesThread re = new ResendOfflineMessagesThread(appContext);
                // syncType is set before start, so the new thread sees the value for this request.
                re.syncType = sync_type;
                re.start();
            }
        } catch (Exception ex) {
            Logger.log("resendThread start Error: " + ex.getMessage());
        }
    }

    /**
     * Maps the connection state to status text and an icon: 1 red disconnected, 2 orange
     * connecting, 3 green connected, 4 orange disconnecting, 5 and 6 blue waiting. Other states
     * change nothing. Nothing is shown unless showStatusIcon is set.
     */
    private void updateConnectionNotification(int oldStatus, int status) {
        if (_accountSettings.showStatusIcon) {
            int icon = 0;
            // The builder uses the same channel id as the standby notification. The icon comes
            // from getStatusImageResource and can be 0 when no matching field exists.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
            builder.setWhen(System.currentTimeMillis());
            switch (status) {
                case 1:
                    icon = getStatusImageResource(2);
                    builder.setContentText(getString(R.string.main_service_disconnected));
                    break;
                case 2:
                    icon = getStatusImageResource(1);
                    builder.setContentText(getString(R.string.main_service_connecting));
                    break;
                case 3:
                    icon = getStatusImageResource(0);
                    builder.setContentText(getString(R.string.main_service_connected, new Object[]{getStatusText()}));
                    break;
                case 4:
                    icon = getStatusImageResource(1);
                    builder.setContentText(getString(R.string.main_service_disconnecting));
                    break;
                case 5:
                case 6:
                    icon = getStatusImageResource(3);
                    builder.setContentText(getString(R.string.main_service_waiting_to_connect) + "\n" + getStatusText());
                    break;
                default:
                    return;
            }
            builder.setSmallIcon(icon);
            // startForeground runs only after the standby notification exists and when the state
            // actually changed. Reusing id 12312 replaces the standby notification with the status
            // one; in all other cases only the log line below is written.
            if (this.notificationManager != null && oldStatus != status) {
                Logger.log("Updating notification bar, oldStatus: " + oldStatus + ", status: " + status);
                startForeground(12312, builder.build());
                return;
            }
            Logger.log("notifyManager is null, startForeground does not run");
        }
    }

    /**
     * Resolves a string resource and posts it with isNotification true. appContext must already be
     * set by onCreate, or getString throws a NullPointerException.
     */
    public static void showMessage(int res, String from) {
        postMessage(appContext.getString(res), from, true);
    }

    /**
     * Looks up the reason text in this service's resources and bans the message with it.
     */
    private void banMessageWithResource(long msg_rowID, int resInfo) {
        banMessage(msg_rowID, getString(resInfo));
    }

    /**
     * Stores the reason in msg_info, then sets msg_status to 13 on the im_message row. It is used
     * for rejected imports and for messages about deleted items.
     */
    private void banMessage(long msg_rowID, String reason) {
        Logger.log("BanMessage (" + msg_rowID + "):" + reason);
        this.database.updateStringColumn("im_message", msg_rowID, "msg_info", reason);
        this.database.updateIntColumn("im_message", msg_rowID, "msg_status", 13);
    }

    /**
     * Relays a received comment to the other members of the shared item it belongs to. It acts
     * only for actions 7 or 4 on item type 6 with packetId, guid and shareId set. The item must
     * also exist locally, not be a received copy (item_share_mode 2), and have auto-broadcast mode
     * 1. The sender must itself be a member. The comment then goes to each member except the
     * sender, the creator and the local user: with members A, B and C, a comment sent by B and
     * created by A goes to C only.
     */
    private void sendComments2Members(MessageEntity me, String from) {
        try {
            Logger.log("SendComments2Members from:" + from);
            if (me.messageAction != 7 && me.messageAction != 4) {
                Logger.log("SendComments2Members, exit, message is not MSG_ITEM_ACTION_COMMENT_SHARE.");
            } else if (me.itemType != 6) {
                Logger.log("SendComments2Members, exit, message is not comment item.");
            } else if (AppUtils.isNullOrEmpty(me.packetId) || AppUtils.isNullOrEmpty(me.guid) || AppUtils.isNullOrEmpty(me.shareId)) {
                Logger.log("SendComments2Members, exit, message packetid, guid or share_id is null.");
            } else {
                // The item type is derived from the guid, not from me.itemType, which is 6 for
                // every comment.
                int item_type = MessageHelper.getItemTypeByGUID(me.guid);
                long item_rowID = this.database.getItemRowId(item_type, me.guid);
                if (item_rowID <= 0) {
                    Logger.log("SendComments2Members, exit, item not found.");
                } else if (this.database.getIntValue(AppUtils.getTableName(item_type), item_rowID, "item_share_mode", 0) == 2) {
                    Logger.log("SendComments2Members, exit, item is receiver.");
                } else if (MessageHelper.getItemAutoBroadCastMode(this.database, item_type, item_rowID) != 1) {
                    Logger.log("SendComments2Members, auto broadcast for item is not enable, skip.");
                } else {
                    ArrayList<SharedUser> all_UserInfo = new ArrayList<>();
                    MessageHelper.getAllSharedUserForSend(this.database, item_type, item_rowID, all_UserInfo, true);
                    Logger.log("SendComments2Members all_UserInfo.size():" + all_UserInfo.size());
                    if (all_UserInfo.size() > 0) {
                        boolean exist = false;
                        int i = 0;
                        while (true) {
                            if (i >= all_UserInfo.size()) {
                                break;
                            } else if (AppUtils.isEqualNullSafe(me.fromUser, all_UserInfo.get(i).userId)) {
                                exist = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                        if (exist) {
                            String usr = ChatSettings.getInstance(this).getUserId();
                            int i2 = 0;
                            while (i2 < all_UserInfo.size()) {
                                if (!AppUtils.isEqualNullSafe(me.fromUser, all_UserInfo.get(i2).userId) && !AppUtils.isEqualNullSafe(me.creator, all_UserInfo.get(i2).userId) && !AppUtils.isEqualNullSafe(usr, all_UserInfo.get(i2).userId)) {
                                    // Each copy keeps the original packetId, guid, shareId,
                                    // creator, strFile and sentAt instead of new ones.
                                    SyncMessageSender.sendItemToUser(this.database, all_UserInfo.get(i2).userId, 6, me.rowId, 15, me.message, me.guid, me.shareId, me.creator, 1, -9999L, me.strFile, me.packetId, me.sentAt, null);
                                    i2++;
                                } else {
                                    Logger.log(" all_UserInfo.get(i).userId:" + all_UserInfo.get(i2).userId);
                                    Logger.log("comment is not sent to creator or sender");
                                    i2++;
                                }
                            }
                            return;
                        }
                        Logger.log("comment is not sent, sender is not a member.");
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log("SendComments2Members Error:" + ex.getMessage());
        }
    }

    /**
     * Shows the standby notification and moves the service to the foreground. It does so only for
     * ACTION_CONNECT, only while not connected, and only while notificationManager is still null;
     * every other action does nothing.
     */
    private void showChatNotification(String action) {
        Notification notification = null;
        Logger.log("showVCChatNotification action: " + action);
        if (action.equals(ACTION_CONNECT)) {
            if (MessageHelper.isConnected(this)) {
                Logger.log("showVCChatNotification isConnected, return.");
                return;
            }
            if (this.notificationManager == null) {
                // The worker thread's cancelNotification may clear the field meanwhile, so the
                // channel is made through this local.
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                this.notificationManager = manager;
                Logger.log("showVCChatNotification, starting notification");
                Intent intent = new Intent(this, ChatActivity.class);
                // A tap reuses a ChatActivity already on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(this,
                        0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationChannelHelper.createChannel(manager, notificationChannelId);

                // Android 8.0 and later need the channel-based builder; older versions use
                // NotificationCompat with PRIORITY_DEFAULT. Both open contentIntent when tapped
                // and auto-cancel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new Notification.Builder(this, notificationChannelId)
                            .setContentTitle("VCChat")
                            .setContentText("VCChat is on standby.").setSmallIcon(R.drawable.chat)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .build();
                }
                else
                {
                    notification = new NotificationCompat.Builder(this)
                            .setContentTitle("VCChat")
                            .setContentText("VCChat is on standby.")
                            .setSmallIcon(R.drawable.chat)
                            .setPriority(Notification.PRIORITY_DEFAULT)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true)
                            .build();                }
                // Id 12312 is shared with updateConnectionNotification and cancelNotification, so
                // status updates replace this notification and cancelNotification removes it.
                startForeground(12312, notification);
                return;
            }
            Logger.log("showVCChatNotification, notification already exists.");
        }
    }

    /**
     * Sends a sync type 2 message to one user; handleOutlookSyncReply calls it with action 13 and
     * the session's lastError as allSyncTime. The XML is built from vc_device_id, vc_machine_name,
     * vc_outlook_sync_id and vc_sync_folder, with allSyncTime appended as it is. vc_sync_folder is
     * True when isEntOrUsbLicensed holds and False otherwise. The message is sent only when
     * MessageHelper.canSendNow allows it; otherwise nothing is sent or stored.
     */
    private void sendVcoItemToUser(String user_id, int action, int item_type, String strSyncID, String strHostName, String allSyncTime) {
        try {
            MessageEntity me = new MessageEntity();
            // me.message holds the Android id only long enough to build vc_device_id; it is
            // replaced with the timestamp text below.
            me.message = AppUtils.getAndroidId(this.database.context);
            me.syncType = 2;
            me.itemType = item_type;
            me.messageAction = action;
            me.toUser = user_id;
            String strMachineDeviceID = "<vc_device_id>" + me.message + "</vc_device_id>";
            String strMachineHostname = strMachineDeviceID + "<vc_machine_name>" + strHostName + "</vc_machine_name>";
            String strUserSyncID = strMachineHostname + "<vc_outlook_sync_id>" + strSyncID + "</vc_outlook_sync_id>";
            if (AppSettings.isEntOrUsbLicensed(this.database)) {
                strUserSyncID = strUserSyncID + "<vc_" + "sync_folder" + ">" + "True" + "</vc_" + "sync_folder" + ">";
            } else {
                strUserSyncID = strUserSyncID + "<vc_" + "sync_folder" + ">" + "False" + "</vc_" + "sync_folder" + ">";
            }
            me.messageXml = strUserSyncID + allSyncTime;
            me.message = "Outlook Sync: " + AppUtils.getUtcTimestamp();
            me.logDetails();
            if (MessageHelper.canSendNow(appContext, me.toUser, me)) {
                BuddyId id = new BuddyId(me.message);
                id.setEntity(me);
                XmppConnectionHolder.getInstance(appContext).sendNow(id, me.toUser, true);
            }
        } catch (Exception ex) {
            Logger.log("sendVCOItem2IndividualUser Error:" + ex.getMessage());
        }
    }

    /**
     * Lowercases the command, so SEND and Send both match send, the only command handled here. The
     * command, its args and the sender are passed to SendFileCommand; other commands and any
     * exception are only logged. handleIntent checks cmd for null first, because a null cmd would
     * fail at toLowerCase.
     */
    private void executeCommand(String cmd, String args, String from) {
        if (!assertionsOff && cmd == null) {
            throw new AssertionError();
        }
        cmd = cmd.toLowerCase();
        try {
            if (cmd.compareTo("send") == 0) {
                Logger.log("Sending File :" + args);
                this._fileCommandHandler.execute(cmd, args, from);
                return;
            }
            Logger.log("Command not found:" + cmd);
        } catch (Exception ex) {
            Logger.log("execute Error:" + ex.getMessage());
        }
    }

    /**
     * Runs NotifyMessageTask through mainHandler with the current appContext; showMessage passes
     * the resolved text as the first argument. Only a post happens here; the task runs later on
     * mainHandler's looper.
     */
    public static void postMessage(final String buddy_user_id, final String from, final boolean isNotification) {
        mainHandler.post(new NotifyMessageTask(buddy_user_id, from, appContext, isNotification));
    }

    /**
     * Wraps the intent in a Message with arg1 set to startId and obj set to the intent, and queues
     * it to the worker looper created in onCreate. Returns false, and only logs, while the handler
     * does not exist yet.
     */
    public static boolean sendToServiceHandler2(int startId, Intent intent) {
        if (serviceHandler != null) {
            Message msg = serviceHandler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            serviceHandler.sendMessage(msg);
            return true;
        }
        Logger.log("sendToServiceHandler() called with " + intent.getAction() + " when service handler is null");
        return false;
    }

    /**
     * Processes the x_afiles list of a sync result for a note, task, event or contact, and returns
     * true when at least one file was queued for sending. Each block ends with </vc_x_afile> and
     * carries an android key, an outlook key, a name, an item date, a last-modified time and a
     * request code. Code 1 queues the file as outgoing, 2 clears it from the deleted list and
     * updates last-modified times, and 3 stores a new outlookKey. A failing block is logged, and
     * the remaining blocks are still processed.
     */
    private boolean handleFileAttachments(long machine_rowID, int sync_type, String user_id, int item_type, long item_rowID, String strXML, boolean bProcessOutlookKey) {
        try {
            String strFiles = AppUtils.extractVcTagValue(strXML, "x_afiles");
            String strOutlookItemEntryID = AppUtils.extractVcTagValue(strXML, "x_afItemEntryID");
            String strSourceKey = AppUtils.extractVcTagValue(strXML, "x_iskey");
            Logger.log("handleFileAttachments source_key:" + strSourceKey);
            Logger.log("handleFileAttachments entryID:" + strOutlookItemEntryID);
            Logger.log("handleFileAttachments strFiles:" + strFiles);
            Logger.log("handleFileAttachments itemType/item_rowid:" + item_type + "/" + item_rowID);
            if ((item_type != 1 && item_type != 3 && item_type != 4 && item_type != 2) || AppUtils.isNullOrEmpty(strFiles)) {
                return false;
            }
            // String.split drops trailing empty strings, so a list ending with </vc_x_afile> gives
            // one piece per file. An empty piece is skipped by the isNullOrEmpty check below.
            String itemXMLs[] = strFiles.split("</vc_x_afile>");
            ItemAttachments oAttachedFiles = new ItemAttachments(appContext);
            // Sync info is loaded once for the item. getEffectiveAttachedFiles then picks the set
            // for each file's x_afItemOrgDate, and that set's itemRowId may differ from
            // item_rowID.
            oAttachedFiles.loadAttachmentsSyncInfo(this.database, item_rowID, item_type, strSourceKey, strOutlookItemEntryID);
            boolean needSendAttachments = false;
            for (int i = 0; i < itemXMLs.length; i++) {
                try {
                    String strAndroidKey;
                    String strOutlookKey;
                    String itemXML = itemXMLs[i];
                    if (!AppUtils.isNullOrEmpty(itemXML)) {
                        strAndroidKey = AppUtils.extractVcTagValue(itemXML, "x_afankey");
                        strOutlookKey = AppUtils.extractVcTagValue(itemXML, "x_afolkey");
                        String strFileName = AppUtils.extractVcTagValue(itemXML, "x_afname");
                        String strRequestCodes = AppUtils.extractVcTagValue(itemXML, "x_afrcode");
                        String strOrgDate = AppUtils.extractVcTagValue(itemXML, "x_afItemOrgDate");
                        String itemLMT = AppUtils.extractVcTagValue(itemXML, "x_aflmt");
                        ItemAttachments effectiveAttachedFiles = oAttachedFiles.getEffectiveAttachedFiles(this.database, strOrgDate);
                        if (!AppUtils.isNullOrEmpty(strRequestCodes)) {
                            if (strRequestCodes.compareTo("1") == 0) {
                                // Code 1 queues an outgoing attachment only for a known buddy, and
                                // needSendAttachments is set only when AttachmentQueueHelper
                                // accepts the entry.
                                Buddy _buddy = MessageHelper.getBuddy(user_id);
                                if (_buddy != null) {
                                    if (AttachmentQueueHelper.addOutgoingAttachment(this.database, sync_type, user_id, item_type, item_rowID, strOutlookItemEntryID, strOrgDate, strAndroidKey, strOutlookKey, strFileName)) {
                                        needSendAttachments = true;
                                    }
                                } else {
                                    Logger.log("Buddy is null.");
                                }
                            } else if (strRequestCodes.compareTo("2") == 0) {
                                try {
                                    Logger.log("strAndroidKey:" + strAndroidKey);
                                    Logger.log("itemLMT:" + itemLMT);
                                    if (!AppUtils.isNullOrEmpty(strAndroidKey)) {
                                        for (int key_index = 0; key_index < effectiveAttachedFiles.deletedFiles.size(); key_index++) {
                                            Logger.log("effectiveAttachedFiles.deleted_files.get(" + key_index + ").file_andorid_key:" + effectiveAttachedFiles.deletedFiles.get(key_index).androidKey);
                                            // The first matching key is removed and the loop
                                            // breaks at once, so indexes shifted by remove are
                                            // never read. The database attachment info is also
                                            // saved, but only when isItemSynced returns false.
                                            if (AppUtils.isEqualNullSafe(effectiveAttachedFiles.deletedFiles.get(key_index).androidKey, strAndroidKey)) {
                                                effectiveAttachedFiles.deletedFiles.remove(key_index);
                                                effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, item_type, strSourceKey, strOutlookItemEntryID);
                                                effectiveAttachedFiles.filesDeleted = true;
                                                boolean bSynced = AttachmentUtils.isItemSynced(appContext, effectiveAttachedFiles.itemRowId, item_type, strAndroidKey, strSourceKey, strOutlookItemEntryID);
                                                Logger.log("isSynced:" + bSynced);
                                                if (bSynced == false) {
                                                    this.database.saveAttachmentInfo(item_type, effectiveAttachedFiles.itemRowId, effectiveAttachedFiles, false);
                                                    Logger.log("Key is removed from deleted list");
                                                }
                                                break;
                                            }
                                        }
                                        // Sync type 2 records the time per machine with the flag
                                        // False; other sync types record it on the item itself.
                                        // For an event with an org date, the effective row gets
                                        // the same time as well.
                                        if (!AppUtils.isNullOrEmpty(itemLMT)) {
                                            if (sync_type == 2) {
                                                this.database.updateMachineItemLmt(machine_rowID, AppUtils.getTableName(item_type), item_rowID, "False", itemLMT);
                                                if (item_type == 2 && !AppUtils.isNullOrEmpty(strOrgDate) && effectiveAttachedFiles.itemRowId >= 0) {
                                                    this.database.updateMachineItemLmt(machine_rowID, AppUtils.getTableName(item_type), effectiveAttachedFiles.itemRowId, "False", itemLMT);
                                                }
                                            } else {
                                                this.database.updateItemLmt(AppUtils.getTableName(item_type), item_rowID, itemLMT);
                                                if (item_type == 2 && !AppUtils.isNullOrEmpty(strOrgDate) && effectiveAttachedFiles.itemRowId >= 0) {
                                                    this.database.updateItemLmt(AppUtils.getTableName(item_type), effectiveAttachedFiles.itemRowId, itemLMT);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex3) {
                                    Logger.log("Remove item sync info Error:" + ex3.getMessage());
                                }
                            } else if (strRequestCodes.compareTo("3") == 0) {
                                Logger.log("Sending file, handle outlook_key update request");
                                Logger.log("Sending file,strOutlookKey :" + strOutlookKey);
                                if (!AppUtils.isNullOrEmpty(strOutlookKey)) {
                                    for (int key_index2 = 0; key_index2 < effectiveAttachedFiles.attachedFiles.size(); key_index2++) {
                                        if (AppUtils.isEqualNullSafe(effectiveAttachedFiles.attachedFiles.get(key_index2).androidKey, strAndroidKey)) {
                                            // Only a changed outlookKey is saved; an unchanged key
                                            // writes nothing.
                                            if (!AppUtils.isEqualNullSafe(effectiveAttachedFiles.attachedFiles.get(key_index2).outlookKey, strOutlookKey)) {
                                                effectiveAttachedFiles.attachedFiles.get(key_index2).outlookKey = strOutlookKey;
                                                Logger.log("Sending file,strOutlookKey is updated.");
                                                effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, item_type, strSourceKey, strOutlookItemEntryID);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("handleFileAttachments Item Error:" + ex.getMessage());
                }
            }
            Logger.log("handleFileAttachments needSendAttachments:" + needSendAttachments);
            return needSendAttachments;
        } catch (Exception ex2) {
            Logger.log("handleFileAttachments Error:" + ex2.getMessage());
            return false;
        }
    }

    /**
     * Queues the intent with startId 0. stopSelfResult(0) in handleIntent stops the service only
     * when 0 is the most recent start id.
     */
    public static boolean handleIntentOnly(Intent intent) {
        return sendToServiceHandler2(0, intent);
    }

    /** Called by StateChangeReceiver for every connection state change; updates the status notification. */
    void onStateChanged(int oldState, int newState) {
        updateConnectionNotification(oldState, newState);
    }

    /**
     * Finds the icon by reflection on ResourceHolder: index 0 green, 1 orange, 2 red, 3 blue,
     * suffixed with the account's displayIconIndex. For example, which_status 1 with index "2" reads
     * the field status_orange_2. An absent field or any other index gives 0.
     */
    private int getStatusImageResource(int which_status) {
        // The index is read on every call, so a changed displayIconIndex applies to the next
        // status update.
        String currentItemIconColorIndex = _accountSettings.displayIconIndex;
        switch (which_status) {
            case 0:
                try {
                    Field f = ResourceHolder.class.getField("status_green_" + currentItemIconColorIndex);
                    return f.getInt(null);
                } catch (Exception ex) {
                    Logger.log("Failed to retrieve Image Status: color=" + which_status + ", index=" + currentItemIconColorIndex + ". Ex: " + " : " + ex.getMessage());
                }
                return 0;
            case 1:
                try {
                    Field f2 = ResourceHolder.class.getField("status_orange_" + currentItemIconColorIndex);
                    return f2.getInt(null);
                } catch (Exception ex2) {
                    Logger.log("Failed to retrieve Image Status: color=" + which_status + ", index=" + currentItemIconColorIndex + ". Ex: " + " : " + ex2.getMessage());
                }
                return 0;
            case 2:
                try {
                    Field f3 = ResourceHolder.class.getField("status_red_" + currentItemIconColorIndex);
                    return f3.getInt(null);
                } catch (Exception ex3) {
                    Logger.log("Failed to retrieve Image Status: color=" + which_status + ", index=" + currentItemIconColorIndex + ". Ex: " + " : " + ex3.getMessage());
                }
                return 0;
            case 3:
                try {
                    Field f4 = ResourceHolder.class.getField("status_blue_" + currentItemIconColorIndex);
                    return f4.getInt(null);
                } catch (Exception ex4) {
                    Logger.log("Failed to retrieve Image Status: color=" + which_status + ", index=" + currentItemIconColorIndex + ". Ex: " + " : " + ex4.getMessage());
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Sets ack status 2 on the message with this packet id for user_id. ACTION_XMPP_MESSAGE_ACK
     * treats a positive return as the row id to read item_guid from; -1 means the update threw.
     */
    private long updateMessageAck(String packetid, String user_id) {
        long updNo = -1;
        try {
            updNo = this.database.updateMessageAckStatus(packetid, user_id, 2);
            return updNo;
        } catch (Exception ex) {
            Logger.log("updateMessageAck Error:" + ex.getMessage());
            return -1;
        }
    }

    /**
     * Answers a peer's request for an on-demand sync by sending a sync request back for the host
     * named in machine_info. It returns -1 on every path. An exception from isSyncEnabled is
     * ignored, so the request then proceeds as if sync were enabled. A running sync or a missing
     * host name stops it.
     */
    private long handleOutlookOnDemandSyncRequest(String from, String to, MessageEntity me) {
        try {
            Logger.log("handleOutlookOnDemandSyncRequest");
            try {
                boolean isSyncEnabled = SyncSessionManager.isSyncEnabled(this.database, from);
                if (!isSyncEnabled) {
                    Logger.log("handleOutlookOnDemandSyncRequest onDemand is not supported.");
                    return -1L;
                }
            } catch (Exception e) {
            }
            if (SyncSessionManager.isAnySyncRunning()) {
                Logger.log("handleOutlookOnDemandSyncRequest SyncInProgress, skip.");
                return -1L;
            }
            me.logDetails();
            String strMachineMInfo = AppUtils.extractVcTagValue(me.messageXml, "machine_info");
            String strHostname = null;
            if (!AppUtils.isNullOrEmpty(strMachineMInfo)) {
                strHostname = AppUtils.extractVcTagValue(strMachineMInfo, "machine_name");
            }
            if (!AppUtils.isNullOrEmpty(strHostname)) {
                String strUserId = MessageHelper.getUserId(from);
                SyncMessageSender.sendSyncOutlookRequest(appContext, strUserId, strHostname, true, true, false);
                return -1L;
            }
            Logger.log("strHostname is null, skip.");
            return -1L;
        } catch (Exception ex) {
            Logger.log("handleOutlookOnDemandSyncRequest Error:" + ex.getMessage());
            return -1L;
        }
    }

    /**
     * Handles the peer's acknowledgement of one chunk of a file this device is sending, checked
     * against the head of the attachment queue for this sender and sync type. The acked index must
     * equal nextSyncIndex, and the step count from getFileStepsSize must be positive. Before the
     * last step, the index advances only while the file's modification time still matches
     * aEntity.lmt. At the last step, the outlookKey and last-modified time are stored. A changed,
     * missing or finished file is dequeued, and every path returns -1.
     */
    private long handleFileAttachmentsReply(String from, String strXML, MessageEntity me, boolean bProcessOutlookKey) {
        boolean doSendNext = false;
        try {
            String android_key = AppUtils.extractVcTagValue(strXML, "x_afankey");
            String strSyncIndex = AppUtils.extractVcTagValue(strXML, "x_afNextSyncIndex");
            Logger.log("handleFileAttachmentsReply android_key:" + android_key);
            Logger.log("handleFileAttachmentsReply strSyncIndex:" + strSyncIndex);
            if (!AppUtils.isNullOrEmpty(strSyncIndex) && !AppUtils.isNullOrEmpty(android_key)) {
                Buddy _buddy = MessageHelper.getBuddy(from);
                _buddy.sortOrder = 0;
                long msg_rowID = this.database.findMessageRowId(me.guid, me.shareId, me.syncType);
                // Unlike the incoming case, a missing request message returns here without
                // dequeuing.
                if (msg_rowID < 0) {
                    Logger.log("handleFileAttachmentsReply Cannot find the message entity, skip attachment sync.");
                    return -1L;
                }
                AttachSyncEntity aEntity = this.database.getQueuedAttachment(from, me.syncType);
                Logger.log(aEntity != null ? "handleFileAttachmentsIncomingReply aEntity.file_android_key:" + aEntity.androidKey : "handleFileAttachmentsIncomingReply aEntity is null, and will skip");
                // Status 2 is written on the request message before the index is checked. A failed
                // update stops processing without touching the queue.
                if (this.database.updateMessage(msg_rowID, null, null, 2, null, null) <= 0) {
                    Logger.log("handleFileAttachmentsReply Cannot update message status to ACK, skip attachment sync.");
                    return -1L;
                }
                int sync_index = Integer.parseInt(strSyncIndex);
                Logger.log(aEntity != null ? "handleFileAttachmentsReply aEntity.file_android_key:" + aEntity.androidKey : "handleFileAttachmentsReply aEntity is null.");
                if (aEntity != null && AppUtils.isEqualNullSafe(aEntity.androidKey, android_key)) {
                    Logger.log("handleFileAttachmentsReply android_key found in queue");
                    int fileStepSize = aEntity.getFileStepsSize();
                    Logger.log("handleFileAttachmentsReply fileStepSize:" + fileStepSize);
                    Logger.log("handleFileAttachmentsReply sync_index (from Sender):" + sync_index);
                    Logger.log("handleFileAttachmentsReply next_sync_index (in Queue):" + aEntity.nextSyncIndex);
                    if (fileStepSize <= 0) {
                        return -1L;
                    } else if (sync_index == aEntity.nextSyncIndex) {
                        if (aEntity.fileAttach.exists()) {
                            // With 3 steps, acks 1 and 2 move nextSyncIndex to 2 and then 3; ack 3
                            // takes the branch below, which stores the keys and dequeues.
                            if (sync_index < fileStepSize) {
                                try {
                                    Calendar fileLMTDate = Calendar.getInstance();
                                    fileLMTDate.setTimeInMillis(aEntity.fileAttach.lastModified());
                                    // Both times go through formatDateTimeWithSeconds, so they are
                                    // compared in the same text form. A mismatch means the file
                                    // changed after queuing, and the entry is dequeued instead of
                                    // advancing.
                                    String strfilelmt = AppUtils.formatDateTimeWithSeconds(AppUtils.formatCalendar(fileLMTDate));
                                    if (AppUtils.isEqualNullSafe(strfilelmt, AppUtils.formatDateTimeWithSeconds(aEntity.lmt))) {
                                        aEntity.nextSyncIndex++;
                                        aEntity.saveDB2Queue(this.database, from, me.syncType, false, true, msg_rowID);
                                    } else {
                                        Logger.log("handleFileAttachmentsReply attachment lmt has been changed, send next.");
                                        doSendNext = true;
                                    }
                                } catch (Exception ex) {
                                    // An error reading the time leaves doSendNext false, so the
                                    // entry stays at its current index.
                                    Logger.log("Get file_lastModified Error:" + ex.getMessage());
                                    doSendNext = false;
                                }
                            } else if (sync_index == fileStepSize) {
                                String outlook_key = AppUtils.extractVcTagValue(strXML, "x_afolkey");
                                String strSourceKey = AppUtils.extractVcTagValue(strXML, "x_iskey");
                                String strOutlookItemEntryID = AppUtils.extractVcTagValue(strXML, "x_afItemEntryID");
                                ItemAttachments effectiveAttachedFiles2 = new ItemAttachments(appContext);
                                effectiveAttachedFiles2.loadAttachmentsSyncInfo(this.database, aEntity.itemRowid, aEntity.itemType, strSourceKey, strOutlookItemEntryID);
                                effectiveAttachedFiles2 = effectiveAttachedFiles2.getEffectiveAttachedFiles(this.database, aEntity.itemOrgDate);
                                for (int key_index = 0; key_index < effectiveAttachedFiles2.attachedFiles.size(); key_index++) {
                                    if (AppUtils.isEqualNullSafe(effectiveAttachedFiles2.attachedFiles.get(key_index).androidKey, android_key)) {
                                        Logger.log("handleFileAttachmentsReply  attached_files found, by file_android_key.");
                                        if (!AppUtils.isEqualNullSafe(effectiveAttachedFiles2.attachedFiles.get(key_index).outlookKey, outlook_key)) {
                                            Logger.log("handleFileAttachmentsReply update Outlook Key");
                                            effectiveAttachedFiles2.attachedFiles.get(key_index).outlookKey = outlook_key;
                                            effectiveAttachedFiles2.saveAttachmentsSyncInfo(effectiveAttachedFiles2.itemRowId, aEntity.itemType, strSourceKey, strOutlookItemEntryID);
                                        }
                                        String itemLMT = AppUtils.extractVcTagValue(strXML, "lmtime");
                                        if (!AppUtils.isNullOrEmpty(itemLMT)) {
                                            if (me.syncType == 2) {
                                                // For sync type 2 the buddy's machineRowId selects
                                                // the machine record; other sync types update the
                                                // item's own time.
                                                this.database.updateMachineItemLmt(_buddy.machineRowId, AppUtils.getTableName(aEntity.itemType), aEntity.itemRowid, "False", itemLMT);
                                                if (aEntity.itemType == 2 && !AppUtils.isNullOrEmpty(aEntity.itemOrgDate) && effectiveAttachedFiles2.itemRowId >= 0) {
                                                    this.database.updateMachineItemLmt(_buddy.machineRowId, AppUtils.getTableName(aEntity.itemType), effectiveAttachedFiles2.itemRowId, "False", itemLMT);
                                                }
                                            } else {
                                                this.database.updateItemLmt(AppUtils.getTableName(aEntity.itemType), aEntity.itemRowid, itemLMT);
                                                if (aEntity.itemType == 2 && !AppUtils.isNullOrEmpty(aEntity.itemOrgDate) && effectiveAttachedFiles2.itemRowId >= 0) {
                                                    this.database.updateItemLmt(AppUtils.getTableName(aEntity.itemType), effectiveAttachedFiles2.itemRowId, itemLMT);
                                                }
                                            }
                                            Logger.log("handleFileAttachmentsReply item lmt is updated.");
                                        }
                                        break;
                                    }
                                }
                                // The last step always dequeues, even when no attached file
                                // matched the android key.
                                doSendNext = true;
                                Logger.log("handleFileAttachmentsReply AttachSyncEntity is removed from queue.");
                            }
                        } else {
                            Logger.log("handleFileAttachmentsReply attachment is not exist anymore, send next.");
                            doSendNext = true;
                        }
                        if (doSendNext) {
                            this.database.dequeueAttachment(from, me.syncType, msg_rowID);
                            return -1L;
                        }
                        return -1L;
                    } else {
                        Logger.log("handleFileAttachmentsReply invalid sync index, ignore");
                        return -1L;
                    }
                } else {
                    Logger.log("handleFileAttachmentsReply invalid file_android_key:" + android_key);
                    return -1L;
                }
            }
            Logger.log("handleFileAttachmentsReply invalid sync_index or android_key, skip.");
            return -1L;
        } catch (Exception ex2) {
            Logger.log("handleFileAttachments Error:" + ex2.getMessage());
            return -1L;
        }
    }

    /**
     * Stores sync_result_code on the message and sets msg_status from its sign. A positive code
     * gives 2; zero or a negative code, such as -220, gives -1.
     */
    private void banMessageSyncStatus(long msg_rowID, int sync_result_code) {
        Logger.log("BanMessageSyncStatus (" + sync_result_code + "):" + sync_result_code);
        this.database.updateIntColumn("im_message", msg_rowID, "sync_result_code", sync_result_code);
        if (sync_result_code > 0) {
            this.database.updateIntColumn("im_message", msg_rowID, "msg_status", 2);
        } else {
            this.database.updateIntColumn("im_message", msg_rowID, "msg_status", -1);
        }
    }

    /**
     * Deletes the local copy of a shared item named by the message guid, but only when that copy
     * has item_share_mode 2; any other copy is kept. On delete, the message gets msg_status 12.
     * The ItemDetails passed to deleteItem carries the message row id, the creator in body, the
     * sender in title and category 2.
     */
    private void autoImportHandleDelete(MessageEntity me, String strRID) {
        try {
            Logger.log("AutoImportHandleDelete from:" + strRID);
            ItemDetails d = new ItemDetails();
            d.rowId = me.rowId;
            d.body = me.creator;
            d.title = strRID;
            d.category = 2;
            long tmpRowID = -1;
            String strTable = AppUtils.getTableName(me.itemType);
            tmpRowID = this.database.getRowIdByGuid(strTable, me.guid);
            Logger.log("AutoImportHandleDelete strTable:" + strTable);
            Logger.log("AutoImportHandleDelete tmpRowID:" + tmpRowID);
            if (tmpRowID > 0) {
                if (this.database.getIntValue(strTable, tmpRowID, "item_share_mode", 0) == 2) {
                    this.database.deleteItem(strTable, tmpRowID, false, d);
                    this.database.updateIntColumn("im_message", me.rowId, "msg_status", 12);
                }
            }
        } catch (Exception ex) {
            Logger.log("AutoImportHandleDelete Error:" + ex.getMessage());
        }
    }

    /**
     * State 1 tears down the foreground notification and the file command handler; states 2 to 6
     * change nothing. Any other value throws IllegalStateException, which handleIntent's outer
     * catch logs, skipping the message actions and the stop check for that intent. The state is
     * returned unchanged.
     */
    private int updateListeners(int status) {
        boolean listen;
        switch (status) {
            case 1:
                listen = false;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                listen = true;
                break;
            default:
                throw new IllegalStateException("updateListeners found invalid  int: " + status);
        }
        if (!listen) {
            teardownListeners();
        }
        return status;
    }

    /**
     * Handles the peer's reply to a sync request for a host. It needs a non-negative item type, a
     * host name and a session from getSession. It then clears cancelSync and marks the request
     * message (the session's tick_start_convert row) as status 2. A busy peer is retried by alarm,
     * and the sync is aborted after too many retries. Otherwise the options are loaded, a settings
     * summary is stored as a type 8, action 1100 message, and an action 13 message is sent back
     * when lastError is set. It returns 0 on every path.
     */
    private long handleOutlookSyncReply(String from, String to, MessageEntity me) {
        try {
            Logger.log("handleOutlookSyncReply from:" + from);
            Logger.log("handleOutlookSyncReply to:" + to);
            me.logDetails();
            int item_type = me.itemType;
            if (item_type < 0) {
                Logger.log("Invalid Item Type, skip.");
                return 0L;
            }
            String outlookSyncId = AppUtils.extractVcTagValue(me.messageXml, "outlook_sync_id");
            String strMachineMInfo = AppUtils.extractVcTagValue(me.messageXml, "machine_info");
            Logger.log("strMachineMInfo:" + strMachineMInfo);
            String strHostName = AppUtils.extractVcTagValue(strMachineMInfo, "machine_name");
            if (AppUtils.isNullOrEmpty(strHostName)) {
                strHostName = null;
            }
            if (strHostName == null) {
                return 0L;
            }
            SyncSession syncSession = SyncSessionManager.getSession(strHostName, outlookSyncId, true);
            if (syncSession == null) {
                Logger.log("handleOutlookSyncReply, invalid session, skip.");
                return 0L;
            }
            syncSession.cancelSync = false;
            try {
                this.database.updateMessageStatus(syncSession.tick_start_convert, 2);
            } catch (Exception e) {
                Logger.log("handleOutlookSyncReply, update sync request status.");
            }
            try {
                String strStoreKey = AppUtils.extractVcTagValue(me.messageXml, "x_iskey");
                if (!AppUtils.isNullOrEmpty(strStoreKey)) {
                    MessageHelper.getBuddy(from).machineKey = strStoreKey;
                }
            } catch (Exception e2) {
                Logger.log("Save storeKey Error:" + e2.getMessage());
            }
            boolean isServerBusy = AppUtils.parseBoolean(AppUtils.extractVcTagValue(me.messageXml, "msg_sync_server_busy"));
            Logger.log("handleOutlookSyncReply,isServerBusy:" + isServerBusy);
            if (isServerBusy) {
                Logger.log("handleOutlookSyncReply,syncSession.resend_count:" + syncSession.itemCount);
                // itemCount serves as the retry counter here. Values 0 to 14 schedule another try
                // and raise it, so 15 retries are made and the sixteenth busy reply, at 15, aborts
                // the sync.
                if (syncSession.itemCount < 15) {
                    syncSession.isRetry = true;
                    syncSession.itemCount++;

                    try {
                        SyncSessionManager.setNextWaitForResyncAlarm(appContext);
                        return 0L;
                    } catch (Exception ex) {
                        Logger.log("Resend start Error: " + ex.getMessage());
                        return 0L;
                    }
                } else {
                    SyncMessageSender.abortSync(appContext);
                    return 0L;
                }
            }
            SyncSessionManager.loadOutlookOptions(this.database, syncSession, me.messageXml);
            MessageEntity mSyncSetting = new MessageEntity();
            mSyncSetting.itemType = 8;
            mSyncSetting.messageAction = 1100;
            mSyncSetting.syncType = 2;
            mSyncSetting.message = syncSession.describeSettings();
            // The stored summary uses this message's from and to users, with whereFrom 2.
            this.database.addMessage(me.fromUser, me.toUser, mSyncSetting, 2);
            // lastError is passed to sendVcoItemToUser as the allSyncTime text; when it is empty,
            // no action 13 message is sent.
            if (AppUtils.isNullOrEmpty(syncSession.lastError)) {
                Logger.log("handleOutlookSyncReply, empty syncSession.lastError, skip outlook sync.");
            } else {
                sendVcoItemToUser(from, 13, item_type, outlookSyncId, strHostName, syncSession.lastError);
            }
            MessageHelper.broadcastMessageUpdate(this.database.context, syncSession.sendTo, null, true);
            SyncSessionManager.showNotificationWait("Sync Ack is received from " + strHostName + ".");
            return 0L;
        } catch (Exception ex2) {
            Logger.log("handleOutlookSyncReply Error:" + ex2.getMessage());
            return 0L;
        }
    }

    /**
     * Creates or updates the local copy of a shared task, event, note or contact from an
     * auto-accepted message. Action 14 imports the item with sharing cleared. Any other action
     * marks it as a received share (mode 2) owned by the local user, shared with the sender, with
     * the sender's read-write flag. An existing copy is updated only if the sender may update it
     * and either the incoming time is later or the read-write flag changed. Otherwise the message
     * is banned with item_import_deny or item_too_old. Success sets msg_status 12, and newid goes
     * to syncFilesWhenImport.
     */
    private void autoImportHandleUpdate(MessageEntity me, String strRID) {
        try {
            Logger.log("AutoImportHandleUpdate from:" + strRID);
            // These ItemDetails values go to every database write below: the message row id, the
            // creator in body, the sender in title, and category 2.
            ItemDetails d = new ItemDetails();
            d.rowId = me.rowId;
            d.body = me.creator;
            d.title = strRID;
            d.category = 2;
            long newid = -1;
            if (me.itemType == 3) {
                TaskItem tx = new TaskItem();
                tx.loadXml(me.messageXml);
                tx.toLocalReminder();
                // The sender's entryId and storeId are cleared and primaryFolder is set to -1
                // before storing; toLocalReminder has already converted the reminder to local
                // time.
                tx.entryId = null;
                tx.storeId = null;
                tx.primaryFolder = -1L;
                tx.guid = me.guid;
                if (me.messageAction == 14) {
                    tx.shareMode = 0;
                    tx.shareReadWrite = false;
                    tx.shareWith = null;
                    tx.shareOwner = null;
                } else {
                    tx.shareMode = 2;
                    tx.shareReadWrite = me.shareReadWrite;
                    tx.shareWith = me.getShareWithSender();
                    tx.shareOwner = ChatSettings.getInstance(this).getUserId();
                }
                Logger.log("ReceiveMessage AutoImport Task");
                tx.dumpToLog();
                // An empty subject is skipped without banning, so the message keeps its status. An
                // invalid last-modified time is banned with the formatted time in the reason.
                if (AppUtils.isNullOrEmpty(tx.subject)) {
                    Logger.log("ReceiveMessage with empty title, skip import");
                } else if (AppUtils.isValidLmt(tx.lastModified)) {
                    long tmpRowID = -1;
                    tmpRowID = this.database.getRowIdByGuid("tasks", me.guid);
                    if (tmpRowID <= 0) {
                        newid = this.database.addTask(tx, tx.primaryFolder, null, 0, d);
                        this.database.updateIntColumn("im_message", me.rowId, "msg_status", 12);
                        Logger.log("autoimport task created newid:" + newid);
                    } else {
                        TaskItem tmpTask = this.database.getTask(tmpRowID, false);
                        if (tmpTask == null) {
                            Logger.log("autoimport tmpTask is null:" + tmpRowID);
                        }
                        if (tmpTask == null || !MessageHelper.isSenderAllowUpdate(this.database, me.itemType, tmpRowID, me.fromUser)) {
                            banMessageWithResource(me.rowId, R.string.item_import_deny);
                        } else if (AppUtils.isLaterThan(tx.lastModified, tmpTask.lastModified) || me.shareReadWrite != tmpTask.shareReadWrite && me.messageAction != 14) {
                            this.database.updateTask(tmpRowID, tx, null, false, d);
                            if (AppSettings.isDraftEnabled(this)) {
                                DraftStore.deleteDraft(this, 3, tmpRowID);
                            }
                            newid = tmpRowID;
                            this.database.updateIntColumn("im_message", me.rowId, "msg_status", 12);
                            // The item_share_readwrite column is written separately, only for a
                            // received copy (mode 2) whose flag differs from the message.
                            if (me.messageAction != 14 && tmpTask.shareMode == 2 && me.shareReadWrite != tmpTask.shareReadWrite) {
                                if (me.shareReadWrite) {
                                    this.database.updateIntColumn("tasks", tmpRowID, "item_share_readwrite", 1);
                                } else {
                                    this.database.updateIntColumn("tasks", tmpRowID, "item_share_readwrite", 0);
                                }
                            }
                            Logger.log("autoimport task is updated");
                        } else {
                            banMessageWithResource(me.rowId, R.string.item_too_old);
                        }
                    }
                } else {
                    banMessage(me.rowId, String.format(appContext.getString(R.string.item_invalid_lmt), AppUtils.printDateFromUtc(tx.lastModified)));
                }
            }
            if (me.itemType == 2) {
                String strTXML = AppUtils.extractVcTagValue(me.messageXml, "events");
                EventData evx = new EventData();
                // The event fields are read from the events element inside messageXml, but
                // addEventFromXml and updateEventFromXml receive the whole messageXml.
                evx.loadFromXml(appContext, strTXML, false);
                evx.shareReadWrite = me.shareReadWrite;
                evx.normalize();
                if (!AppUtils.isValidLmt(evx.lastModified)) {
                    banMessage(me.rowId, String.format(appContext.getString(R.string.item_invalid_lmt), AppUtils.printDateFromUtc(evx.lastModified)));
                } else {
                    long tmpEventRowID = this.database.getRowIdByGuid("events", me.guid);
                    Logger.log("createEvent tmpRowID:" + tmpEventRowID);
                    if (tmpEventRowID <= 0) {
                        this.database.addEventFromXml(null, me.messageXml, -1L, -1L, null, 0, false, me, d);
                        newid = d.dueTime;
                        this.database.updateIntColumn("im_message", me.rowId, "msg_status", 12);
                        Logger.log("autoimport event created");
                    } else {
                        EventData tmpEvent = this.database.getEvent(tmpEventRowID, false);
                        if (tmpEvent == null || !MessageHelper.isSenderAllowUpdate(this.database, me.itemType, tmpEventRowID, me.fromUser)) {
                            banMessageWithResource(me.rowId, R.string.item_import_deny);
                        } else if (!AppUtils.isLaterThan(evx.lastModified, tmpEvent.lastModified) && (me.shareReadWrite == tmpEvent.shareReadWrite || me.messageAction == 14)) {
                            banMessageWithResource(me.rowId, R.string.item_too_old);
                        } else {
                            Logger.log("createEvent updateEventFromXML");
                            // The stored event is reset before updateEventFromXml rewrites it from
                            // the XML.
                            this.database.resetItem("events", tmpEventRowID);
                            this.database.updateEventFromXml(null, me.messageXml, -1L, -1L, null, 0, false, false, me, d);
                            newid = d.dueTime;
                            this.database.updateIntColumn("im_message", me.rowId, "msg_status", 12);
                            if (me.messageAction != 14 && tmpEvent.shareMode == 2 && me.shareReadWrite != tmpEvent.shareReadWrite) {
                                if (me.shareReadWrite) {
                                    this.database.updateIntColumn("events", tmpEventRowID, "item_share_readwrite", 1);
                                } else {
                                    this.database.updateIntColumn("events", tmpEventRowID, "item_share_readwrite", 0);
                                }
                            }
                            Logger.log("autoimport event is updated");
                        }
                    }
                }
            }
            if (me.itemType == 1) {
                String strLMTime = AppUtils.extractVcTagValue(me.messageXml, "lmtime");
                String strTitle = AppUtils.extractVcTagValue(me.messageXml, "title");
                String strSLinks = AppUtils.extractVcTagValue(me.messageXml, "slinks");
                String strGUIDLinks = AppUtils.extractVcTagValue(me.messageXml, "sguids");
                String strBody = AppUtils.extractVcTagValue(me.messageXml, "body");
                String strCategories = AppUtils.extractVcTagValue(me.messageXml, "categories");
                ItemEntity note = new ItemEntity();
                note.title = strTitle;
                note.lmt = strLMTime;
                note.body = strBody;
                note.category = strCategories;
                // For notes, the share state is kept in the fields folderName (guid), parentGuid
                // (owner), syncState (share mode), isDirty (read-write) and parentId (shared
                // with). That is why tmpNote.isDirty is compared with the message's read-write
                // flag below.
                note.folderName = me.guid;
                String strShareWith = null;
                if (me.messageAction == 14) {
                    strShareWith = null;
                    note.parentGuid = null;
                    note.syncState = 0;
                    note.isDirty = false;
                } else {
                    note.parentGuid = ChatSettings.getInstance(this).getUserId();
                    note.syncState = 2;
                    note.isDirty = me.shareReadWrite;
                    strShareWith = me.getShareWithSender();
                }
                note.parentId = strShareWith;
                note.logDetails();
                if (AppUtils.isNullOrEmpty(note.title)) {
                    Logger.log("ReceiveMessage with empty title, skip import");
                } else if (!AppUtils.isValidLmt(note.lmt)) {
                    banMessage(me.rowId, String.format(appContext.getString(R.string.item_invalid_lmt), AppUtils.printDateFromUtc(note.lmt)));
                } else {
                    long tmpRowID3 = this.database.getRowIdByGuid("notes", me.guid);
                    if (tmpRowID3 <= 0) {
                        newid = this.database.addNote(note, -1L, "", "", 0, "", d);
                        this.database.updateIntColumn("im_message", me.rowId, "msg_status", 12);
                        Logger.log("autoimport note created newid:" + newid);
                    } else {
                        ItemEntity tmpNote = this.database.getNote(tmpRowID3, false);
                        if (tmpNote == null || !MessageHelper.isSenderAllowUpdate(this.database, me.itemType, tmpRowID3, me.fromUser)) {
                            banMessageWithResource(me.rowId, R.string.item_import_deny);
                            banMessageWithResource(me.rowId, R.string.item_import_deny);
                        } else if (!AppUtils.isLaterThan(note.lmt, tmpNote.lmt) && (me.shareReadWrite == tmpNote.isDirty || me.messageAction == 14)) {
                            banMessageWithResource(me.rowId, R.string.item_too_old);
                        } else {
                            this.database.updateNote(tmpRowID3, strTitle, strBody, strCategories, strGUIDLinks, strSLinks, null, null, d);
                            this.database.updateIntColumn("im_message", me.rowId, "msg_status", 12);
                            if (AppSettings.isDraftEnabled(this)) {
                                DraftStore.deleteDraft(this, 1, tmpRowID3);
                            }
                            newid = tmpRowID3;
                            if (me.messageAction != 14 && tmpNote.syncState == 2 && me.shareReadWrite != tmpNote.isDirty) {
                                if (me.shareReadWrite) {
                                    this.database.updateIntColumn("notes", tmpRowID3, "item_share_readwrite", 1);
                                } else {
                                    this.database.updateIntColumn("notes", tmpRowID3, "item_share_readwrite", 0);
                                }
                            }
                            Logger.log("autoimport note is updated");
                        }
                    }
                }
            }
            if (me.itemType == 4) {
                Contact contact = new Contact();
                contact.loadXml(this.database, me.messageXml, -1L, true, false, false);
                contact.flagged = true;
                // Contacts use spareTextOne for the guid, spareTextTwo for the owner, spareCount
                // for the share mode, spareFlag for read-write and spareTextThree for shared-with;
                // flagged is set on every import.
                contact.spareTextOne = me.guid;
                String str = null;
                if (me.messageAction == 14) {
                    str = null;
                    contact.spareTextTwo = null;
                    contact.spareCount = 0;
                    contact.spareFlag = false;
                } else {
                    contact.spareTextTwo = ChatSettings.getInstance(this).getUserId();
                    contact.spareCount = 2;
                    contact.spareFlag = me.shareReadWrite;
                    str = me.getShareWithSender();
                }
                contact.spareTextThree = str;
                // Unlike tasks and notes, the last-modified check comes before the empty-name
                // check here, so a contact with no fileAs and an invalid time is still banned.
                if (!AppUtils.isValidLmt(contact.lastModifiedTime)) {
                    banMessage(me.rowId, String.format(appContext.getString(R.string.item_invalid_lmt), AppUtils.printDateFromUtc(contact.lastModifiedTime)));
                } else {
                    long tmpRowID4 = this.database.getRowIdByGuid("contacts", me.guid);
                    if (AppUtils.isNullOrEmpty(contact.fileAs)) {
                        Logger.log("ReceiveMessage with empty FielAs, skip import");
                    } else if (tmpRowID4 <= 0) {
                        newid = this.database.addContact(contact, -1L, null, null, 0, null, false, d);
                        this.database.updateIntColumn("im_message", me.rowId, "msg_status", 12);
                        Logger.log("autoimport contact created newid:" + newid);
                    } else {
                        Contact tmpContact = this.database.getContact(tmpRowID4, false);
                        if (tmpContact == null || !MessageHelper.isSenderAllowUpdate(this.database, me.itemType, tmpRowID4, me.fromUser)) {
                            banMessageWithResource(me.rowId, R.string.item_import_deny);
                        } else if (AppUtils.isLaterThan(contact.lastModifiedTime, tmpContact.lastModifiedTime) || me.shareReadWrite != tmpContact.spareFlag && me.messageAction != 14) {
                            contact.flagged = true;
                            this.database.updateContact(tmpRowID4, contact, null, null, 0, null, true, d);
                            this.database.updateIntColumn("im_message", me.rowId, "msg_status", 12);
                            newid = tmpRowID4;
                            if (AppSettings.isDraftEnabled(this)) {
                                DraftStore.deleteDraft(this, 4, tmpRowID4);
                            }
                            if (me.messageAction != 14 && tmpContact.spareCount == 2 && me.shareReadWrite != tmpContact.spareFlag) {
                                if (me.shareReadWrite) {
                                    this.database.updateIntColumn("contacts", tmpRowID4, "item_share_readwrite", 1);
                                } else {
                                    this.database.updateIntColumn("contacts", tmpRowID4, "item_share_readwrite", 0);
                                }
                            }
                            Logger.log("autoimport contact is updated");
                        } else {
                            banMessageWithResource(me.rowId, R.string.item_too_old);
                        }
                    }
                }
            }
            // Attachments are synced for newid, which stays -1 when the item was skipped or
            // banned.
            AttachmentUtils.syncFilesWhenImport(this.database, me.itemType, newid, me, true);
        } catch (Exception ex) {
            Logger.log("AutoImportHandleUpdate Error:" + ex.getMessage());
        }
    }

    /**
     * Answers a peer's action 20 request by sending a sync request at once to the matching buddy.
     * It acts only when AppUtils.checkLicense returns false, no sync is running and isFirstRun is
     * false. The buddy must have the sender's user id, a machineName equal to the host name in
     * machine_info, and syncOutlook set. It returns 1 once those checks pass, whether or not a
     * buddy matched; -1 when they fail; and 0 on an exception.
     */
    private long handleVcoSyncRequest(String from, String to, MessageEntity me) {
        try {
            Logger.log("handleVCOSyncRequest from:" + from);
            Logger.log("me to:" + to);
            if (!AppUtils.checkLicense(null, this.database)) {
                if (!SyncSessionManager.isAnySyncRunning() && !AppUtils.isFirstRun) {
                    String strMachineMInfo = AppUtils.extractVcTagValue(me.messageXml, "machine_info");
                    Logger.log("strMachineMInfo:" + strMachineMInfo);
                    String strHostName = AppUtils.extractVcTagValue(strMachineMInfo, "machine_name");
                    if (AppUtils.isNullOrEmpty(strHostName)) {
                        strHostName = null;
                    }
                    if (strHostName == null) {
                        Logger.log("handleVCOSyncRequest hostname is null, ignore sync request");
                        return -1L;
                    }
                    boolean expressSyncResult = false;
                    try {
                        String strExpressResult = AppUtils.extractVcTagValue(me.messageXml, "msg_sync_express");
                        if (!AppUtils.isNullOrEmpty(strExpressResult)) {
                            // msg_sync_express 1 selects express mode; any other number, an empty
                            // tag or a non-numeric value gives false.
                            expressSyncResult = Integer.parseInt(strExpressResult) == 1;
                        }
                    } catch (Exception e) {
                        expressSyncResult = false;
                    }
                    Logger.log("handleVCOSyncRequest expressMode:" + expressSyncResult);
                    for (int i = 0; i < MessageHelper.buddyList.size(); i++) {
                        String strUserId = MessageHelper.buddyList.get(i).getUserId();
                        String strMachine = MessageHelper.buddyList.get(i).machineName;
                        Logger.log("handleVCOSyncRequest checking  strUserId:" + strUserId);
                        Logger.log("handleVCOSyncRequest checking  strMachine:" + strMachine);
                        if (AppUtils.isEqualNullSafe(strUserId, from) && AppUtils.isEqualNullSafe(strMachine, strHostName) && MessageHelper.buddyList.get(i).syncOutlook) {
                            Logger.log("handleVCOSyncRequest user found, send sync request");
                            SyncMessageSender.sendSyncOutlookRequestNow(appContext, from, strMachine, expressSyncResult, false, false, null, null);
                            return 1L;
                        }
                    }
                    return 1L;
                }
                Logger.log("handleVCOSyncRequest, sync in progress, exit");
                return -1L;
            }
            return -1L;
        } catch (Exception ex) {
            Logger.log("handleVCOSyncRequest Error:" + ex.getMessage());
            return 0L;
        }
    }

    /**
     * Null until onCreate has started the worker thread.
     */
    public static Looper getServiceLooper() {
        return serviceLooper;
    }

    /**
     * Imports only when the sender is set to auto-accept. Action 8 deletes the local copy; every
     * other action creates or updates it.
     */
    private void autoImport(MessageEntity me, String user_id) {
        try {
            Logger.log("AutoImport from:" + user_id);
            boolean isAutoAccept = MessageHelper.isAutoAccept(appContext, user_id);
            Logger.log("AutoImport autoAccept:" + isAutoAccept);
            if (isAutoAccept) {
                if (me.messageAction == 8) {
                    autoImportHandleDelete(me, user_id);
                } else {
                    autoImportHandleUpdate(me, user_id);
                }
            }
        } catch (Exception ex) {
            Logger.log("AutoImport Error:" + ex.getMessage());
        }
    }

    /**
     * Records a peer's machine info (action 12) on the sender's Buddy and in the SharedPreferences
     * file named by its user id. The host name is required, and the buddy must have syncOutlook
     * set. When the peer reports it is online, either an on-demand sync is requested or offline
     * messages are resent. A host name that differs from the buddy's previous machineName also
     * stores the message and broadcasts an update, returning 1; other paths return 0.
     */
    private long handleOutlookMachineInfoReply(String from, String to, MessageEntity me) {
        try {
            Logger.log("handleOutlookMachineInfoReply from:" + from);
            Logger.log("handleOutlookMachineInfoReply to:" + to);
            me.logDetails();
            String strMachineMInfo = AppUtils.extractVcTagValue(me.messageXml, "machine_info");
            Logger.log("strMachineMInfo:" + strMachineMInfo);
            String strHostName = AppUtils.extractVcTagValue(strMachineMInfo, "machine_name");
            if (AppUtils.isNullOrEmpty(strHostName)) {
                strHostName = null;
            }
            String strOutLookStoreID = AppUtils.extractVcTagValue(strMachineMInfo, "storeid");
            if (AppUtils.isNullOrEmpty(strOutLookStoreID)) {
                strOutLookStoreID = null;
            }
            if (strHostName == null) {
                return 0L;
            }
            SyncSession syncSession = new SyncSession();
            SyncSessionManager.loadOutlookOptions(this.database, syncSession, me.messageXml);
            long machine_rowID = -9999L;
            // The machine row is looked up only when isEntOrUsbLicensed holds. Otherwise -9999 is
            // kept, and the machineRowID preference is not written.
            if (AppSettings.isEntOrUsbLicensed(this.database)) {
                machine_rowID = MachineCache.getMachineRowId(this.database, strHostName, strOutLookStoreID);
            }
            String oldMachineName = null;
            Buddy _buddy = MessageHelper.getBuddy(from);
            Logger.log("Buddy is loaded");
            if (_buddy == null || _buddy.syncOutlook) {
                // One try covers all five copies, so a non-numeric mlocal_sm stops before
                // mlocal_port is read and priority keeps its old value. Empty values give null, or
                // -1 for rank and priority.
                try {
                    String strMachineLocalIP = AppUtils.extractVcTagValue(strMachineMInfo, "mlocal_ip");
                    if (AppUtils.isNullOrEmpty(strMachineLocalIP)) {
                        _buddy.displayAlias = null;
                    } else {
                        _buddy.displayAlias = strMachineLocalIP;
                    }
                    String strMachineLocalSP = AppUtils.extractVcTagValue(strMachineMInfo, "mlocal_sp");
                    if (AppUtils.isNullOrEmpty(strMachineLocalSP)) {
                        _buddy.email = null;
                    } else {
                        _buddy.email = strMachineLocalSP;
                    }
                    String strMachineLocalServer = AppUtils.extractVcTagValue(strMachineMInfo, "mlocal_sk");
                    if (AppUtils.isNullOrEmpty(strMachineLocalServer)) {
                        _buddy.phone = null;
                    } else {
                        _buddy.phone = strMachineLocalServer;
                    }
                    String strMachineLocalSM = AppUtils.extractVcTagValue(strMachineMInfo, "mlocal_sm");
                    if (AppUtils.isNullOrEmpty(strMachineLocalSM)) {
                        _buddy.rank = -1;
                    } else {
                        _buddy.rank = Integer.parseInt(strMachineLocalSM);
                    }
                    String strMachineLocalPort = AppUtils.extractVcTagValue(strMachineMInfo, "mlocal_port");
                    if (AppUtils.isNullOrEmpty(strMachineLocalPort)) {
                        _buddy.priority = -1;
                    } else {
                        _buddy.priority = Integer.parseInt(strMachineLocalPort);
                    }
                } catch (Exception e) {
                    Logger.log("Get Machine Local Sync Info Error:" + e.getMessage());
                }
                oldMachineName = _buddy.machineName;
                _buddy.machineRowId = machine_rowID;
                _buddy.machineName = strHostName;
                _buddy.machineInfo = syncSession;
                String strStoreKey = AppUtils.extractVcTagValue(me.messageXml, "x_iskey");
                if (!AppUtils.isNullOrEmpty(strStoreKey)) {
                    _buddy.machineKey = strStoreKey;
                }
                SharedPreferences.Editor editor = this.database.context.getSharedPreferences(_buddy.getUserId(), Context.MODE_PRIVATE).edit();
                if (machine_rowID > 0) {
                    editor.putLong("machineRowID", machine_rowID);
                }
                editor.putString("machineName", strHostName);
                editor.putString("imSyncProfileXML", me.messageXml);
                // commit writes synchronously on this worker thread, so the saved host name and
                // profile XML are on disk before any sync request below.
                editor.commit();
                Logger.log("handleOutlookMachineInfoReply, after settings machine");
                boolean isOutlookOnline = AppUtils.parseBoolean(AppUtils.extractVcTagValue(me.messageXml, "msg_sync_online"));
                Logger.log("handleOutlookMachineInfoReply isOutlookOnline:" + isOutlookOnline);
                if (isOutlookOnline) {
                    // The else belongs to this combined check. When sync is enabled and needed but
                    // another sync is running, neither a sync request nor a resend happens.
                    if (SyncSessionManager.isSyncEnabled(this.database, from) && syncSession.checkNeedOnDemandSync(this.database)) {
                        if (SyncSessionManager.isAnySyncRunning()) {
                            Logger.log("handleOutlookMachineInfoReply SyncInProgress, skip ondemand sync.");
                        } else {
                            String strUserId = MessageHelper.getUserId(from);
                            SyncMessageSender.sendSyncOutlookRequest(appContext, strUserId, strHostName, true, true, true);
                        }
                    } else {
                        Logger.log("handleOutlookMachineInfoReply, sending offline message if any.");
                        _buddy.needResend = true;
                        SyncMessageSender.resendOfflineMessages(appContext, 2);
                    }
                }
                // The comparison uses the name saved before the update, so a repeat reply from the
                // same host is not stored again.
                if (_buddy.syncOutlook && !AppUtils.isEqualNullSafe(oldMachineName, strHostName)) {
                    this.database.addMessage(me.fromUser, me.toUser, me, 2);
                    MessageHelper.broadcastMessageUpdate(this.appContext, from, null, false);
                    return 1L;
                }
            } else {
                Logger.log("handleOutlookMachineInfoReply this buddy not selected to sync with this Outlook client, skip.");
            }
            return 0L;
        } catch (Exception e3) {
            Logger.log("handleOutlookMachineInfoReply Error:" + e3.getMessage());
            return 0L;
        }
    }

    /**
     * Cancels id 12312 and clears notificationManager, which lets showChatNotification show the
     * standby notification again on the next ACTION_CONNECT.
     */
    private void cancelNotification() {
        if (this.notificationManager != null) {
            this.notificationManager.cancel(12312);
            this.notificationManager = null;
        }
    }

    /**
     * Closes a sync run when the peer reports it complete. The entity is first rewritten to type
     * 8, action 1100, sync type 2, the same values as the settings summary in
     * handleOutlookSyncReply. The session must match the sync id. Its last-modified and on-demand
     * times are saved, and it is marked not valid and not running. Any resync flag starts a new
     * request at once; otherwise a pending on-demand sync leads to resending offline messages. It
     * returns -1 for an invalid session and 0 otherwise.
     */
    private long handleOutlookComplete(String from, String to, MessageEntity me) {
        try {
            Logger.log("handleOutlookCompmlete from:" + from);
            Logger.log("handleOutlookCompmlete to:" + to);
            me.itemType = 8;

            me.messageAction = 1100;

            me.syncType = 2;
            String strMachineMInfo = AppUtils.extractVcTagValue(me.messageXml, "machine_info");
            Logger.log("handleOutlookCompmlete strMachineMInfo:" + strMachineMInfo);
            String strHostName = AppUtils.extractVcTagValue(strMachineMInfo, "machine_name");
            if (AppUtils.isNullOrEmpty(strHostName)) {
                strHostName = null;
            }
            String outlookSyncId = AppUtils.extractVcTagValue(me.messageXml, "outlook_sync_id");
            SyncSession syncSession = SyncSessionManager.getSession(strHostName, outlookSyncId, true);
            if (syncSession == null || !syncSession.isValidSyncId(outlookSyncId)) {
                Logger.log("handleOutlookCompmlete session is invalid, skip.");
                return -1L;
            }
            SyncSessionManager.loadLastModTimes(syncSession, me.messageXml);
            syncSession.updateOnDemandLastSyncTimes(this.database);
            syncSession.isValid = false;
            AppUtils.isFirstRun = false;
            syncSession.isRunning = false;
            String resyncFlags = AppUtils.extractVcTagValue(me.messageXml, "msg_sync_ondemand_resync");
            // resyncFlags holds flags for notes, tasks, contacts and events nested in
            // msg_sync_ondemand_resync; it is wrapped in that tag again before being sent back.
            boolean resyncNotes = AppUtils.parseBoolean(AppUtils.extractVcTagValue(resyncFlags, "notes"));
            boolean resyncTasks = AppUtils.parseBoolean(AppUtils.extractVcTagValue(resyncFlags, "tasks"));
            boolean resyncContacts = AppUtils.parseBoolean(AppUtils.extractVcTagValue(resyncFlags, "contacts"));
            boolean resyncEvents = AppUtils.parseBoolean(AppUtils.extractVcTagValue(resyncFlags, "events"));
            Logger.log("handleOutlookCompmlete resyncNotes:" + resyncNotes);
            Logger.log("handleOutlookCompmlete resyncTasks:" + resyncTasks);
            Logger.log("handleOutlookCompmlete resyncContacts:" + resyncContacts);
            Logger.log("handleOutlookCompmlete resyncEvents:" + resyncEvents);
            if (resyncNotes || resyncTasks || resyncEvents || resyncContacts) {
                String strUserId = MessageHelper.getUserId(from);
                resyncFlags = AppUtils.wrapXMLField("msg_sync_ondemand_resync", resyncFlags);
                SyncMessageSender.sendSyncOutlookRequestNow(appContext, strUserId, strHostName, true, true, syncSession.isOnDemandPending, resyncFlags, null);
            } else if (syncSession.isOnDemandPending) {
                Logger.log("handleOutlookCompmlete syncSession.isOnDemandPending:" + syncSession.isOnDemandPending);
                MessageHelper.getBuddy(me.fromUser).needResend = true;
                SyncMessageSender.resendOfflineMessages(appContext, 2);
            }
            this.database.addMessage(me.fromUser, me.toUser, me, 2);
            // This equals !onDemandSync || hasChanges(): a regular sync always notifies, and an
            // on-demand sync notifies only when its stats show changes.
            if (!syncSession.onDemandSync || syncSession.onDemandSync && syncSession.syncStats.hasChanges()) {
                BuddyViews.showBuddyMessageNotification(this.database, appContext, from, me.message);
            }
            MessageHelper.broadcastMessageUpdate(this.appContext, from, me.guid, true);
            return 0L;
        } catch (Exception ex) {
            Logger.log("handleOutlookCompmlete Error:" + ex.getMessage());
            return 0L;
        }
    }

    /**
     * Registers StateChangeReceiver for connection changes, then fetches the XmppConnectionHolder.
     * handleIntent calls it while xmppManager is null, and onDestroy unregisters the receiver only
     * when xmppManager was set.
     */
    private void registerXmppReceiver() {
        _xmppReceiver = new StateChangeReceiver(this);
        IntentFilter filter = new IntentFilter(ACTION_XMPP_CONNECTION_CHANGED);
        registerReceiver(_xmppReceiver, filter);
        xmppManager = XmppConnectionHolder.getInstance(this);
    }

    /**
     * Records the peer's answer for the session item currently being deleted. If the session is
     * valid and currentItem's startDate equals the message's shareId, the entry ids are stored in
     * currentItem.title and its status becomes 1. A reply for a different shareId is ignored, and
     * every path returns 0.
     */
    private long handleOutlookItemDeleteResult(String from, String to, MessageEntity me) {
        try {
            Logger.log("handleOutlookItemDeleteResult from:" + from);
            Logger.log("handleOutlookItemDeleteResult to:" + to);
            Logger.log("handleOutlookItemDeleteResult me.guid:" + me.guid);
            me.logDetails();
            String outlookSyncId = AppUtils.extractVcTagValue(me.messageXml, "outlook_sync_id");
            String strMachineMInfo = AppUtils.extractVcTagValue(me.messageXml, "machine_info");
            Logger.log("handleOutlookItemDeleteResult strMachineMInfo:" + strMachineMInfo);
            String strHostName = AppUtils.extractVcTagValue(strMachineMInfo, "machine_name");
            if (AppUtils.isNullOrEmpty(strHostName)) {
                strHostName = null;
            }
            if (strHostName == null) {
                return 0L;
            }
            SyncSession syncSession = SyncSessionManager.getSession(strHostName, outlookSyncId, true);
            String strEntryIDs = AppUtils.extractVcTagValue(me.messageXml, "msg_sync_entry_ids");
            Logger.log("handleOutlookItemDeleteResult strEntryIDs:" + strEntryIDs);
            Logger.log("handleOutlookItemDeleteResult me.share_id:" + me.shareId);
            if (syncSession.currentItem == null) {
                Logger.log("handleOutlookItemDeleteResult syncSession.currentItem is null");
            }
            boolean isValid = syncSession != null && syncSession.isValidSyncId(outlookSyncId) && syncSession.currentItem != null;
            if (isValid) {
                Logger.log("handleOutlookItemDeleteResult syncSession.currentItem.share_id:" + syncSession.currentItem.startDate);
                if (!AppUtils.isEqualNullSafe(syncSession.currentItem.startDate, me.shareId)) {
                    return 0L;
                }
                syncSession.currentItem.title = strEntryIDs;
                syncSession.currentItem.status = 1;
                Logger.log("handleOutlookItemDeleteResult outlook response received, me.share_id:" + me.shareId);
            } else {
                Logger.log("syncSession is invalid.");
            }
        } catch (Exception ex) {
            Logger.log("handleOutlookItemDeleteResult Error:" + ex.getMessage());
        }
        return 0L;
    }

    /**
     * stopForeground(true) also removes the notification; an error stopping the file command
     * handler is only logged. This runs for state 1 and from onDestroy.
     */
    private void teardownListeners() {
        Logger.log("teardownListenersForConnection()");
        stopForeground(true);
        try {
            this._fileCommandHandler.stop();
        } catch (Exception ex) {
            Logger.log("Stop FileCmd Error:" + ex.getMessage());
        }
    }

    /**
     * Answers a syncType 1, action 1021 request for one attachment of a local item found by guid.
     * The AttachSyncEntity is built from the request XML. A missing item, an item type other than
     * 1 to 4, or a sender without read access sets errCode -220, and the entity is still sent, so
     * the peer receives that code. When the send leaves no error and nextSyncIndex is past steps,
     * the outlookKey and last-modified time are stored. It returns -1 on every path.
     */
    private long handleFileAttachmentsIncomingRequest(String from, String strXML, MessageEntity me) {
        try {
            Logger.log("handleFileAttachmentsIncomingRequest strXML:" + strXML);
            Buddy _buddy = MessageHelper.getBuddy(from);
            _buddy.sortOrder = 0;
            long tmpRowID = -1L;
            if (me.itemType == 3) {
                tmpRowID = this.database.getRowIdByGuid("tasks", me.guid);
            } else if (me.itemType == 1) {
                tmpRowID = this.database.getRowIdByGuid("notes", me.guid);
            } else if (me.itemType == 2) {
                tmpRowID = this.database.getRowIdByGuid("events", me.guid);
            } else if (me.itemType == 4) {
                tmpRowID = this.database.getRowIdByGuid("contacts", me.guid);
            }
            Logger.log("handleFileAttachmentsIncomingRequest tmpRowID:" + tmpRowID);
            AttachSyncEntity vSyncEntity = new AttachSyncEntity();
            vSyncEntity.outGoing = true;
            vSyncEntity.itemType = me.itemType;
            vSyncEntity.itemRowid = tmpRowID;
            vSyncEntity.loadXML4VCOIncomingRequest(this.database, this.appContext, strXML);
            if (tmpRowID < 0 || !MessageHelper.isSenderAllowRead(this.database, me.itemType, tmpRowID, me.fromUser)) {
                Logger.log("handleFileAttachmentsIncomingRequest isSenderAllowRead return false.");
                vSyncEntity.errCode = -220;
            }
            SyncMessageSender.sendAttachmentToVCO(this.database, from, vSyncEntity, me.guid, me.shareId);
            if (Logger.isEnabled()) {
                Logger.log("handleFileAttachmentsIncomingRequest outlookStepSize:" + vSyncEntity.steps);
                Logger.log("handleFileAttachmentsIncomingRequest next_sync_index:" + vSyncEntity.nextSyncIndex);
                Logger.log("handleFileAttachmentsIncomingRequest file_android_key:" + vSyncEntity.androidKey);
                Logger.log("handleFileAttachmentsIncomingRequest file_outlook_key:" + vSyncEntity.outlookKey);
            }
            if (vSyncEntity != null && vSyncEntity.errCode >= 0 && vSyncEntity.nextSyncIndex > vSyncEntity.steps) {
                String outlook_key = vSyncEntity.outlookKey;
                String android_key = vSyncEntity.androidKey;
                Buddy buddy = MessageHelper.getBuddy(from);
                String strSourceKey = buddy.machineKey;
                String strOutlookItemEntryID = vSyncEntity.itemEntryId;
                ItemAttachments effectiveAttachedFiles = new ItemAttachments(this.appContext);
                effectiveAttachedFiles.loadAttachmentsSyncInfo(this.database, vSyncEntity.itemRowid, vSyncEntity.itemType, strSourceKey, strOutlookItemEntryID);
                effectiveAttachedFiles = effectiveAttachedFiles.getEffectiveAttachedFiles(this.database, vSyncEntity.itemOrgDate);
                for (int key_index = 0; key_index < effectiveAttachedFiles.attachedFiles.size(); key_index++) {
                    if (AppUtils.isEqualNullSafe(effectiveAttachedFiles.attachedFiles.get(key_index).androidKey, android_key)) {
                        Logger.log("handleFileAttachmentsIncomingRequest  attached_files found, by file_android_key.");
                        if (!AppUtils.isEqualNullSafe(effectiveAttachedFiles.attachedFiles.get(key_index).outlookKey, outlook_key)) {
                            Logger.log("handleFileAttachmentsIncomingRequest update Outlook Key");
                            effectiveAttachedFiles.attachedFiles.get(key_index).outlookKey = outlook_key;
                            effectiveAttachedFiles.saveAttachmentsSyncInfo(effectiveAttachedFiles.itemRowId, vSyncEntity.itemType, strSourceKey, strOutlookItemEntryID);
                        }
                        String itemLMT = AppUtils.extractVcTagValue(strXML, "lmtime");
                        if (!AppUtils.isNullOrEmpty(itemLMT)) {
                            // The time is written to the item's own row, and for an event with an
                            // org date to the effective row as well.
                            this.database.updateItemLmt(AppUtils.getTableName(vSyncEntity.itemType), vSyncEntity.itemRowid, itemLMT);
                            if (vSyncEntity.itemType == 2 && !AppUtils.isNullOrEmpty(vSyncEntity.itemOrgDate) && effectiveAttachedFiles.itemRowId >= 0) {
                                this.database.updateItemLmt(AppUtils.getTableName(vSyncEntity.itemType), effectiveAttachedFiles.itemRowId, itemLMT);
                                return -1L;
                            }
                        }
                        return -1L;
                    }
                }
                return -1L;
            }
        } catch (Exception ex) {
            Logger.log("handleFileAttachmentsIncomingRequest Error:" + ex.getMessage());
        }
        return -1L;
    }

    /**
     * Acquires the partial wake lock only when it is not already held, and counts only those
     * acquisitions. The release at the end of ACTION_XMPP_MESSAGE_RECEIVED releases and decrements
     * without such a check.
     */
    private static void acquireChatLock() {
        if (!_wakeLock.isHeld()) {
            _lockCount++;
            _wakeLock.acquire();
            Logger.log("MainService lock acquired lock_count:" + _lockCount);
            return;
        }
        Logger.log("MainService lock is held, not acquired again, lock_count:" + _lockCount);
    }

    /**
     * Applies a syncType 1, action 1032 acknowledgement from the peer to the attachment info of a
     * local item, then stores the message with whereFrom 3 and returns its row id. Request code 3
     * saves a changed outlookKey; code 2 removes the key from the deleted list and saves the
     * attachment info. An unknown item returns -1 before anything is stored. Sync info is loaded
     * with the buddy's machineKey and the message guid as entry id key.
     */
    private long handleVcoItemAckReply(String from, String strXML, MessageEntity me) {
        try {
            Logger.log("handleVCOItemACKReply strXML:" + strXML);
            Buddy _buddy = MessageHelper.getBuddy(from);
            _buddy.sortOrder = 0;
            long tmpRowID = -1L;
            if (me.itemType == 3) {
                tmpRowID = this.database.getRowIdByGuid("tasks", me.guid);
            } else if (me.itemType == 1) {
                tmpRowID = this.database.getRowIdByGuid("notes", me.guid);
            } else if (me.itemType == 2) {
                tmpRowID = this.database.getRowIdByGuid("events", me.guid);
            } else if (me.itemType == 4) {
                tmpRowID = this.database.getRowIdByGuid("contacts", me.guid);
            }
            Logger.log("handleVCOItemACKReply tmpRowID:" + tmpRowID);
            if (tmpRowID < 0) {
                return -1L;
            }
            String[] itemXMLs = AppUtils.extractVcTagValue(strXML, "x_afiles").split("</vc_x_afile>");
            ItemAttachments effectiveAttachedFiles = new ItemAttachments(this.appContext);
            effectiveAttachedFiles.loadAttachmentsSyncInfo(this.database, tmpRowID, me.itemType, _buddy.machineKey, me.guid);
            for (int i = 0; i < itemXMLs.length; i++) {
                try {
                    String itemXML = itemXMLs[i];
                    if (!AppUtils.isNullOrEmpty(itemXML)) {
                        String strAndroidKey = AppUtils.extractVcTagValue(itemXML, "x_afankey");
                        String strOutlookKey = AppUtils.extractVcTagValue(itemXML, "x_afolkey");
                        String strOrgDate = AppUtils.extractVcTagValue(itemXML, "x_afItemOrgDate");
                        String strRequestCodes = AppUtils.extractVcTagValue(itemXML, "x_afrcode");
                        Logger.log("handleVCOItemACKReply android_key:" + strAndroidKey);
                        Logger.log("handleVCOItemACKReply outlook_key:" + strOutlookKey);
                        Logger.log("handleVCOItemACKReply strOrgDate:" + strOrgDate);
                        ItemAttachments effectiveAttachedFiles2 = effectiveAttachedFiles.getEffectiveAttachedFiles(this.database, strOrgDate, 1);
                        if (AppUtils.isEqualNullSafe(strRequestCodes, "3")) {
                            for (int key_index = 0; key_index < effectiveAttachedFiles2.attachedFiles.size(); key_index++) {
                                if (AppUtils.isEqualNullSafe(effectiveAttachedFiles2.attachedFiles.get(key_index).androidKey, strAndroidKey)) {
                                    Logger.log("handleVCOItemACKReply  attached_files found, by file_android_key.");
                                    if (!AppUtils.isEqualNullSafe(effectiveAttachedFiles2.attachedFiles.get(key_index).outlookKey, strOutlookKey)) {
                                        Logger.log("handleVCOItemACKReply update Outlook Key");
                                        effectiveAttachedFiles2.attachedFiles.get(key_index).outlookKey = strOutlookKey;
                                        effectiveAttachedFiles2.saveAttachmentsSyncInfo(effectiveAttachedFiles2.itemRowId, me.itemType, effectiveAttachedFiles2.sourceKey, effectiveAttachedFiles2.entryIdKey);
                                    }
                                    break;
                                }
                            }
                        }
                        if (AppUtils.isEqualNullSafe(strRequestCodes, "2")) {
                            Logger.log("strAndroidKey:" + strAndroidKey);
                            if (!AppUtils.isNullOrEmpty(strAndroidKey)) {
                                int key_index2 = 0;
                                while (true) {
                                    if (key_index2 >= effectiveAttachedFiles2.deletedFiles.size()) {
                                        break;
                                    } else {
                                        Logger.log("handleVCOItemACKReply deleted_files.get(" + key_index2 + ").file_andorid_key:" + effectiveAttachedFiles2.deletedFiles.get(key_index2).androidKey);
                                        if (AppUtils.isEqualNullSafe(effectiveAttachedFiles2.deletedFiles.get(key_index2).androidKey, strAndroidKey)) {
                                            effectiveAttachedFiles2.deletedFiles.remove(key_index2);
                                            effectiveAttachedFiles2.saveAttachmentsSyncInfo(effectiveAttachedFiles2.itemRowId, me.itemType, effectiveAttachedFiles2.sourceKey, effectiveAttachedFiles2.entryIdKey);
                                            effectiveAttachedFiles2.filesDeleted = true;
                                            this.database.saveAttachmentInfo(me.itemType, effectiveAttachedFiles2.itemRowId, effectiveAttachedFiles2, false);
                                            Logger.log("Key is removed from deleted list");
                                            break;
                                        }
                                        key_index2++;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.log("handleVCOItemACKReply Item Error:" + ex.getMessage());
                }
            }
            return this.database.addMessage(me.fromUser, me.toUser, me, 3);
        } catch (Exception ex2) {
            Logger.log("handleVCOItemACKReply Error:" + ex2.getMessage());
            return -1L;
        }
    }

    /**
     * Marks a session entry as acknowledged. It needs the original message, a host name, a known
     * machine when isEntOrUsbLicensed holds, and a session matching the sync id. The entry whose
     * title equals entryid gets status 1, and the message stores the new XML with status 2. A
     * missing entryid makes compareTo throw, which the outer catch turns into 0, the value every
     * path returns.
     */
    private long handleOutlookItemSyncAckReply(String from, String to, MessageEntity me) {
        try {
            Logger.log("handleOutlookItemSyncAckReply from:" + from);
            Logger.log("handleOutlookItemSyncAckReply to:" + to);
            Logger.log("handleOutlookItemSyncAckReply me.guid:" + me.guid);
            me.logDetails();
            if (me.itemType < 0) {
                Logger.log("Invalid Item Type, skip.");
                return 0L;
            }
            long msg_rowID = this.database.findMessageRowId(me.guid, me.shareId, me.syncType);
            if (msg_rowID < 0) {
                Logger.log("Cannot find the message entity in VCO, skip sync.");
                return 0L;
            }
            Logger.log("handleOutlookItemSyncAckReply msg_rowid:" + msg_rowID);
            String outlookSyncId = AppUtils.extractVcTagValue(me.messageXml, "outlook_sync_id");
            String strMachineMInfo = AppUtils.extractVcTagValue(me.messageXml, "machine_info");
            Logger.log("handleOutlookItemSyncAckReply strMachineMInfo:" + strMachineMInfo);
            String strHostName = AppUtils.extractVcTagValue(strMachineMInfo, "machine_name");
            if (AppUtils.isNullOrEmpty(strHostName)) {
                strHostName = null;
            }
            if (strHostName == null) {
                return 0L;
            }
            if (AppSettings.isEntOrUsbLicensed(this.database)) {
                MachineEntity machineEntity = this.database.getMachineByName(strHostName);
                if (machineEntity == null || machineEntity.rowId <= 0) {
                    Logger.log("Cannot find the machine info, skip sync.");
                    return 0L;
                }
            }
            SyncSession syncSession = SyncSessionManager.getSession(strHostName, outlookSyncId, true);
            String entryId = AppUtils.extractVcTagValue(me.messageXml, "entryid");
            Logger.log("handleOutlookItemSyncAckReply entryID:" + entryId);
            if (syncSession == null || !syncSession.isValidSyncId(outlookSyncId)) {
                Logger.log("syncSession is null.");
                return 0L;
            }
            TaskRecord entry = null;
            int i = 0;
            while (true) {
                if (i >= syncSession.itemList.size()) {
                    break;
                } else if (syncSession.itemList.get(i).title.compareTo(entryId) == 0) {
                    entry = syncSession.itemList.get(i);
                    break;
                } else {
                    i++;
                }
            }
            if (entry == null) {
                Logger.log("handleOutlookItemSyncAckReply, cannot find the sync entry, skip");
                return 0L;
            }
            entry.status = 1;
            this.database.updateMessage(msg_rowID, null, me.messageXml, 2, from, to);
            return 0L;
        } catch (Exception ex) {
            Logger.log("handleOutlookItemSyncAckReply Error:" + ex.getMessage());
            return 0L;
        }
    }

    /**
     * Imports one item the peer sent during a sync run into the local database and reports the
     * result back. After the same checks as handleOutlookItemSyncAckReply, a session with
     * syncDirection 2 skips the import. The matching entry's item is imported with the session's
     * conflict rule for its type, unless the session disables that type. The message then gets the
     * new guid, title and a status, stats are counted, and either the entry status is set or a
     * file list is sent back.
     */
    private long handleOutlookItemSyncAck(String from, String to, MessageEntity me) {
        try {
            Logger.log("handleOutlookItemSyncAck from:" + from);
            Logger.log("handleOutlookItemSyncAck to:" + to);
            Logger.log("handleOutlookItemSyncAck me.guid:" + me.guid);
            me.logDetails();
            if (me.itemType < 0) {
                Logger.log("Invalid Item Type, skip.");
                return 0L;
            }
            long msg_rowID = this.database.findMessageRowId(me.guid, me.shareId, me.syncType);
            if (msg_rowID < 0) {
                Logger.log("Cannot find the message entity in VCO, skip sync.");
                return 0L;
            }
            Logger.log("handleOutlookItemSyncAck msg_rowid:" + msg_rowID);
            String outlookSyncId = AppUtils.extractVcTagValue(me.messageXml, "outlook_sync_id");
            String strMachineMInfo = AppUtils.extractVcTagValue(me.messageXml, "machine_info");
            Logger.log("handleOutlookItemSyncAck strMachineMInfo:" + strMachineMInfo);
            String strOutlookID = AppUtils.extractVcTagValue(strMachineMInfo, "storeid");

            String strHostName = AppUtils.extractVcTagValue(strMachineMInfo, "machine_name");
            if (AppUtils.isNullOrEmpty(strHostName)) {
                strHostName = null;
            }
            if (strHostName == null) {
                return 0L;
            }
            // -9999 is passed to the import calls when the license check is false; with the
            // license, an unknown machine stops processing.
            long machine_rowID = -9999;
            if (AppSettings.isEntOrUsbLicensed(this.database)) {
                MachineEntity machineEntity = this.database.getMachineByName(strHostName);
                if (machineEntity == null) {
                    Logger.log("Cannot find the machine info, skip sync.");
                    return 0L;
                } else if (machineEntity.rowId <= 0) {
                    Logger.log("Cannot find the machine info, skip sync.");
                    return 0L;
                } else {
                    machine_rowID = machineEntity.rowId;
                }
            }
            SyncSession syncSession = SyncSessionManager.getSession(strHostName, outlookSyncId, true);
            String entryId = AppUtils.extractVcTagValue(me.messageXml, "entryid");
            Logger.log("handleOutlookItemSyncAck entryID:" + entryId);
            if (syncSession == null || !syncSession.isValidSyncId(outlookSyncId)) {
                Logger.log("syncSession is null.");
                return 0L;
            } else if (syncSession.syncDirection == 2) {
                Logger.log("handleOutlookItemSyncAck sync to outlook only, skip.");
                return 0L;
            } else {
                String strItemXML = AppUtils.extractVcTagValue(me.messageXml, "msg_item_xml");
                TaskRecord entry = null;
                int i = 0;
                while (true) {
                    if (i >= syncSession.itemList.size()) {
                        break;
                    } else if (syncSession.itemList.get(i).title.compareTo(entryId) == 0) {
                        entry = syncSession.itemList.get(i);
                        break;
                    } else {
                        i++;
                    }
                }
                if (entry == null) {
                    Logger.log("handleOutlookItemSyncAck, cannot find the sync entry, skip");
                    return 0L;
                }
                int result = -1;
                String linkedFiles = "";
                String title = null;
                ItemDetails d = null;
                // Each import first resets the database's added and updated counters and sets
                // d.dueTime to -1. Afterwards a positive d.dueTime is used as the row id of the
                // imported item, both for the guid lookup and for file sync.
                if (me.itemType == 1 && !syncSession.doNotSyncNote) {
                    this.database.notesAddedCount = 0;
                    this.database.notesUpdatedCount = 0;
                    Logger.log("handleOutlookItemSyncAck processing note");
                    // The session list handed to the database differs per type: conflictIDs for
                    // notes, warning_entries for tasks and task_list for events.
                    this.database.unSyncNoteList = syncSession.conflictIDs;
                    Logger.log("handleOutlookItemSyncAck processing note,  syncSession.conflictIDs size:" + syncSession.conflictIDs.size());
                    d = new ItemDetails();
                    d.dueTime = -1;
                    d.category = 1;
                    result = this.database.importOutlookNote(strItemXML, machine_rowID, strOutlookID, syncSession.noteConflictRule, false, false, d);
                    if (d.dueTime > 0) {
                        String guid = this.database.getItemGuid(1, d.dueTime);
                        Logger.log("Update message GUID, strGuid:" + guid);
                        this.database.updateStringColumn("im_message", msg_rowID, "item_guid", guid);
                        if (AppSettings.isAvailable(appContext, 1)) {
                            linkedFiles = AttachmentUtils.syncFilesFromOutlook(this.database, me.syncType, from, 1, d.dueTime, strItemXML);
                        }
                    }
                    title = AppUtils.extractVcTagValue(me.messageXml, "title");
                }
                if (me.itemType == 3 && !syncSession.doNotSyncTask) {
                    this.database.tasksAddedCount = 0;
                    this.database.tasksUpdatedCount = 0;
                    Logger.log("handleOutlookItemSyncAck processing task");
                    this.database.unSyncTaskList = syncSession.warning_entries;
                    Logger.log("handleOutlookItemSyncAck processing task, syncSession.warning_entries.size():" + syncSession.warning_entries.size());
                    d = new ItemDetails();
                    d.dueTime = -1;
                    d.category = 1;
                    result = this.database.importOutlookTask(strItemXML, machine_rowID, strOutlookID, syncSession.taskConflictRule, false, false, false, d);
                    if (d.dueTime > 0) {
                        String guid2 = this.database.getItemGuid(3, d.dueTime);
                        Logger.log("Update message GUID, strGuid:" + guid2);
                        this.database.updateStringColumn("im_message", msg_rowID, "item_guid", guid2);
                        if (AppSettings.isAvailable(appContext, 3)) {
                            linkedFiles = AttachmentUtils.syncFilesFromOutlook(this.database, me.syncType, from, 3, d.dueTime, strItemXML);
                        }
                    }
                    title = AppUtils.extractVcTagValue(me.messageXml, "title");
                }
                if (me.itemType == 2 && !syncSession.doNotSyncCalendar) {
                    this.database.eventsAddedCount = 0;
                    this.database.eventsUpdatedCount = 0;
                    Logger.log("handleOutlookItemSyncAck processing event");
                    this.database.unSyncEventList = syncSession.task_list;
                    Logger.log("handleOutlookItemSyncAck processing event, syncSession.task_list.size():" + syncSession.task_list.size());
                    d = new ItemDetails();
                    d.dueTime = -1;
                    d.category = 1;
                    result = this.database.importOutlookEvent(strItemXML, machine_rowID, strOutlookID, syncSession.eventConflictRule, false, false, false, d);
                    if (d.dueTime > 0) {
                        String guid3 = this.database.getItemGuid(2, d.dueTime);
                        Logger.log("Update message GUID, strGuid:" + guid3);
                        this.database.updateStringColumn("im_message", msg_rowID, "item_guid", guid3);
                        if (AppSettings.isAvailable(appContext, 2)) {
                            linkedFiles = AttachmentUtils.syncFilesFromOutlook(this.database, me.syncType, from, 2, d.dueTime, strItemXML);
                        }
                    }
                    title = AppUtils.extractVcTagValue(me.messageXml, "title");
                }
                if (me.itemType == 4 && !syncSession.doNotSyncContact) {
                    this.database.contactsAddedCount = 0;
                    this.database.contactsUpdatedCount = 0;
                    Logger.log("handleOutlookItemSyncAck processing contact, not handled yet");
                    String strHasImageSource = "False";
                    byte[] imageData = null;
                    try {
                        // The picture is decoded from the base64 ContactPicture value only when
                        // hasPicture is true. An empty or undecodable value sets the flag back to
                        // False, and no image data is passed.
                        if (AppUtils.parseBoolean(AppUtils.extractVcTagValue(strItemXML, "hasPicture"))) {
                            strHasImageSource = "True";
                        }
                        if (AppUtils.parseBoolean(strHasImageSource)) {
                            String strImageData = AppUtils.extractVcTagValue(strItemXML, "ContactPicture");
                            if (AppUtils.isNullOrEmpty(strImageData)) {
                                strHasImageSource = "False";
                            } else {
                                imageData = Base64.decode(strImageData, Base64.DEFAULT);
                            }
                        }
                    } catch (Exception ex2) {
                        Logger.log("Get Contact Image Error:" + ex2.getMessage());
                        strHasImageSource = "False";
                    }
                    d = new ItemDetails();
                    d.dueTime = -1;
                    d.category = 1;
                    result = this.database.importOutlookContact(strItemXML, machine_rowID, strOutlookID, syncSession.contactConflictRule, syncSession.doNotSyncImage, strHasImageSource, imageData, 0, false, false, false, d);
                    if (d.dueTime > 0) {
                        String guid4 = this.database.getItemGuid(4, d.dueTime);
                        Logger.log("Update message GUID, strGuid:" + guid4);
                        this.database.updateStringColumn("im_message", msg_rowID, "item_guid", guid4);
                        if (AppSettings.isAvailable(appContext, 4)) {
                            linkedFiles = AttachmentUtils.syncFilesFromOutlook(this.database, me.syncType, from, 4, d.dueTime, strItemXML);
                        }
                    }
                    title = AppUtils.extractVcTagValue(me.messageXml, "FileAs");
                }
                // Category items are not imported here, so result stays -1 and the entry later
                // gets status 1.
                if (me.itemType == 7) {
                    boolean doNotSyncCat = syncSession.doNotSyncCat;
                }
                int result_code = -1;
                // Import results 1, 2 and 3 give message status 2; any other result, including a
                // type that was skipped, gives -1.
                if (result == 1 || result == 2 || result == 3) {
                    result_code = 2;
                }
                // Besides the single result, the counts the import calls added to the database
                // counters are included. For example, a task import returning 2 with
                // tasksUpdatedCount 0 raises tasksUpdated by exactly one.
                if (me.itemType == 1) {
                    if (result == 1) {
                        syncSession.syncStats.notesAdded++;
                    }
                    if (result == 2) {
                        syncSession.syncStats.notesUpdated++;
                    }
                    if (result == 3) {
                        syncSession.syncStats.notesDeleted++;
                    }
                    syncSession.syncStats.notesAdded += this.database.notesAddedCount;
                    syncSession.syncStats.notesUpdated += this.database.notesUpdatedCount;
                }
                if (me.itemType == 3) {
                    if (result == 1) {
                        syncSession.syncStats.tasksAdded++;
                    }
                    if (result == 2) {
                        syncSession.syncStats.tasksUpdated++;
                    }
                    if (result == 3) {
                        syncSession.syncStats.tasksDeleted++;
                    }
                    syncSession.syncStats.tasksAdded += this.database.tasksAddedCount;
                    syncSession.syncStats.tasksUpdated += this.database.tasksUpdatedCount;
                }
                if (me.itemType == 2) {
                    if (result == 1) {
                        syncSession.syncStats.eventsAdded++;
                    }
                    if (result == 2) {
                        syncSession.syncStats.eventsUpdated++;
                    }
                    if (result == 3) {
                        syncSession.syncStats.eventsDeleted++;
                    }
                    syncSession.syncStats.eventsAdded += this.database.eventsAddedCount;
                    syncSession.syncStats.eventsUpdated += this.database.eventsUpdatedCount;
                }
                if (me.itemType == 4) {
                    if (result == 1) {
                        syncSession.syncStats.contactsAdded++;
                    }
                    if (result == 2) {
                        syncSession.syncStats.contactsUpdated++;
                    }
                    if (result == 3) {
                        syncSession.syncStats.contactsDeleted++;
                    }
                    syncSession.syncStats.contactsAdded += this.database.contactsAddedCount;
                    syncSession.syncStats.contactsUpdated += this.database.contactsUpdatedCount;
                }
                this.database.updateMessage(msg_rowID, title, me.messageXml, result_code, from, to);
                boolean bAttachmentsAdded = AppUtils.parseBoolean(AppUtils.extractVcTagValue(linkedFiles, "x_rtnStatus"));
                Logger.log("bAttachmentsAdded:" + bAttachmentsAdded);
                // x_rtnStatus True from syncFilesFromOutlook sets isSyncRunning on the session.
                if (bAttachmentsAdded) {
                    syncSession.isSyncRunning = true;
                }
                String syncRtnFiles = AppUtils.extractVcTagValue(linkedFiles, "x_afiles");
                Logger.log("handleOutlookItemSyncAck Error:" + syncRtnFiles);
                // Without a file list, the entry status comes from the result: 1 gives 4, 2 gives
                // 3, 3 gives 6, and anything else gives 1. With a list, the entry and files are
                // sent back and the entry status is left as it was.
                if (AppUtils.isNullOrEmpty(syncRtnFiles)) {
                    if (result == 1) {
                        entry.status = 4;
                        return 0L;
                    } else if (result == 2) {
                        entry.status = 3;
                        return 0L;
                    } else if (result == 3) {
                        entry.status = 6;
                        return 0L;
                    } else {
                        entry.status = 1;
                        return 0L;
                    }
                } else {
                    String syncRtnFiles2 = AppUtils.wrapXMLField("x_afiles", syncRtnFiles);
                    SyncMessageSender.sendSyncOutlookItemACKResult(this.database, from, strHostName, outlookSyncId, entry, syncRtnFiles2);
                    return 0L;
                }
            }
        } catch (Exception ex) {
            Logger.log("handleOutlookItemSyncAck Error:" + ex.getMessage());
            return 0L;
        }
    }

    /**
     * Collects the entry id lists the peer sends in numbered steps for one sync run, and starts
     * ChatSyncThread once the list is complete. Steps count from 0, so with msg_sync_steps 3 the
     * counts 0, 1 and 2 arrive, and the build runs at count 2 because 3 - 1 == 2. A total of 0
     * entries builds at once. Missing or non-numeric numbers become 0, and every path returns 0.
     */
    private long handleOutlookSyncEntryIds(String from, String to, MessageEntity me) {
        try {
            Logger.log("handleOutlookSyncEntryIds from:" + from);
            Logger.log("handleOutlookSyncEntryIds to:" + to);
            me.logDetails();
            if (me.itemType < 0) {
                Logger.log("Invalid Item Type, skip.");
                return 0L;
            }
            String outlookSyncId = AppUtils.extractVcTagValue(me.messageXml, "outlook_sync_id");
            String strDeviceID = AppUtils.extractVcTagValue(me.messageXml, "device_id");
            String strMachineMInfo = AppUtils.extractVcTagValue(me.messageXml, "machine_info");
            Logger.log("strMachineMInfo:" + strMachineMInfo);
            String strHostName = AppUtils.extractVcTagValue(strMachineMInfo, "machine_name");
            if (AppUtils.isNullOrEmpty(strHostName)) {
                strHostName = null;
            }
            if (strHostName == null) {
                return 0L;
            }
            String storeID = AppUtils.extractVcTagValue(strMachineMInfo, "storeid");
            if (AppUtils.isNullOrEmpty(storeID)) {
                storeID = null;
            }
            int sync_total_entries = 0;
            try {
                String strTotalEntries = AppUtils.extractVcTagValue(me.messageXml, "msg_sync_total");
                if (!AppUtils.isNullOrEmpty(strTotalEntries)) {
                    sync_total_entries = Integer.parseInt(strTotalEntries);
                }
            } catch (Exception ex) {
                Logger.log("Get sync_total_entries Error:" + ex.getMessage());
                sync_total_entries = 0;
            }
            int sync_total_steps = 0;
            try {
                String strTotalSteps = AppUtils.extractVcTagValue(me.messageXml, "msg_sync_steps");
                if (!AppUtils.isNullOrEmpty(strTotalSteps)) {
                    sync_total_steps = Integer.parseInt(strTotalSteps);
                }
            } catch (Exception ex2) {
                Logger.log("Get sync_total_steps Error:" + ex2.getMessage());
                sync_total_steps = 0;
            }
            int sync_count = 0;
            try {
                String strSyncCount = AppUtils.extractVcTagValue(me.messageXml, "msg_sync_count");
                if (!AppUtils.isNullOrEmpty(strSyncCount)) {
                    sync_count = Integer.parseInt(strSyncCount);
                }
            } catch (Exception ex3) {
                Logger.log("Get sync_count Error:" + ex3.getMessage());
            }
            String strEntryIDs = AppUtils.extractVcTagValue(me.messageXml, "msg_sync_entry_ids");
            Logger.log("sync_entries ================================");
            Logger.log("strHostname:" + strHostName);
            Logger.log("storeID:" + storeID);
            Logger.log("sync_id:" + outlookSyncId);
            Logger.log("strDeviceID:" + strDeviceID);
            Logger.log("sync_total_entries:" + sync_total_entries);
            Logger.log("sync_total_steps:" + sync_total_steps);
            Logger.log("sync_count:" + sync_count);
            Logger.log("sync_entries:" + strEntryIDs);
            SyncSession syncSession = SyncSessionManager.getSession(strHostName, outlookSyncId, true);
            if (syncSession == null || !syncSession.isValidSyncId(outlookSyncId)) {
                Logger.log("syncSession is null.");
                return 0L;
            }
            String strNotification = this.appContext.getString(R.string.menu_sync);
            String remark = "Receiving Sync Info from " + syncSession.machineName + ".";
            SyncSessionManager.showNotification(this.appContext, syncSession.sendTo, strNotification, remark);
            SyncSessionManager.showNotificationProgress(null, sync_total_steps, sync_count);
            syncSession.addEntry(sync_total_steps, sync_count, strEntryIDs);
            // The store id from machine_info is kept on the session as categoriesStoreId.
            syncSession.categoriesStoreId = storeID;
            if (sync_total_steps - 1 == sync_count || sync_total_entries == 0) {
                // The thread starts only when buildEntryList returns true; a start failure is only
                // logged.
                if (syncSession.buildEntryList()) {
                    try {
                        new ChatSyncThread(this.appContext, syncSession).start();
                    } catch (Exception ex4) {
                        Logger.log("syncThread start Error: " + ex4.getMessage());
                    }
                }
            }
            return 0L;
        } catch (Exception ex5) {
            Logger.log("handleOutlookSyncFolderInfo Error:" + ex5.getMessage());
            return 0L;
        }
    }

    /**
     * Reports state 1 while no connection holder exists; handleIntent treats that as disconnected
     * and may stop the service.
     */
    public int getConnectionState() {

        if (xmppManager == null)
            return 1;

        return xmppManager.getState();

    }

    /**
     * Handles one queued intent in a fixed order. It creates the connection holder if needed,
     * applies connection actions, updates listeners for the resulting state, handles message
     * actions, and finally stops the service if the state is 1. Every exception, including the
     * wrong-thread check, is caught at the end and logged, which skips the remaining steps.
     */
    void handleIntent(Intent intent, int startId) {

        String action = null;
        int currentState;
        try {

            // The receiver and holder are created here on first use rather than in onCreate, so
            // getConnectionState answers 1 until the first intent is handled.
            if (xmppManager == null) {
                registerXmppReceiver();
            }

            boolean force = intent.getBooleanExtra("force", false);
            boolean disconnect = intent.getBooleanExtra("disconnect", false);

            // force together with disconnect requests state 1 before the thread check, so it
            // happens even when that check then throws.
            if (force && disconnect) {
                xmppManager.requestState(1);
            }

            // Only the HandlerThread whose id onCreate saved may continue; any other thread
            // throws, and the outer catch only logs it.
            if (Thread.currentThread().getId() != this._workerThreadId) {
                throw new IllegalThreadStateException();
            }

            action = intent.getAction();
            currentState = getConnectionState();
            Logger.log("handling action '" + action + "' while in state " + XmppConnectionHolder.stateToString(currentState));

            if (action.equals(ACTION_CONNECT)) {
                Logger.log("MaiinService ACTION_CONNECT");
                boolean requested_disconnect = intent.getBooleanExtra("disconnect", false);
                if (requested_disconnect == true) {
                    Logger.log("MaiinService ACTION_CONNECT DISCONNECTED");
                    xmppManager.requestState(1);
                } else {
                    boolean login_required = true;
                    try {
                        // A login that cannot be read leaves login_required true, so a connect is
                        // still attempted.
                        login_required = !AppUtils.isNullOrEmpty(ChatSettings.getInstance(appContext).getLogin());
                    }catch (Exception ex){}
                    Logger.log("MaiinService ACTION_CONNECT CONNECTED");
                    if(login_required == false){
                        Logger.log("startSvcIntent login id is empty, skip login request.");
                    } else {
                        // A login typed after the service started gets its buddies (and currentAccount) here.
                        if (!MessageHelper.isEqualString(_accountSettings.getUserId(), MessageHelper.currentAccount))
                            this.database.loadBuddiesToBuffer(_accountSettings.getUserId());
                        xmppManager.requestState(3);
                    }
                }
            }
            else if (action.equals(ACTION_DISCONNECT)) {
                xmppManager.requestState(1);
            }
            else if (action.equals(ACTION_TOGGLE)) {
                // States 1 and 4 toggle to 3; states 2, 3, 5 and 6 toggle to 1. Any other state
                // throws, and the rest of the intent is skipped.
                switch (currentState) {
                    case 4:
                    case 1:
                        xmppManager.requestState(3);
                        break;
                    case 6:
                    case 5:
                    case 2:
                    case 3:
                        xmppManager.requestState(1);
                        break;
                    default:
                        throw new IllegalStateException("Unknown initialState while handling" + ACTION_TOGGLE);
                }
            }

            else if (action.equals(ACTION_NETWORK_STATUS_CHANGED)) {
                boolean networkChanged = intent.getBooleanExtra("networkChanged", false);
                boolean connectedOrConnecting = intent.getBooleanExtra("connectedOrConnecting", true);
                boolean connected = intent.getBooleanExtra("connected", true);
                Logger.log("NETWORK_CHANGED networkChanged=" + networkChanged + " connected=" + connected + " connectedOrConnecting=" + connectedOrConnecting + " state=" + XmppConnectionHolder.stateToString(currentState));
                // Missing extras default to connected, so a bare intent only reconnects from state
                // 5 or 6. Lost connectivity while in state 2 or 3 requests 6. A network change
                // while in state 3 requests 1 and then 3, which rebuilds the connection.
                if ((!connectedOrConnecting) && ((currentState == 3) || (currentState == 2))) {
                    xmppManager.requestState(6);
                } else if (connected && ((currentState == 5) || (currentState == 6))) {
                    xmppManager.requestState(3);
                } else if (networkChanged && (currentState == 3)) {
                    xmppManager.requestState(1);
                    xmppManager.requestState(3);
                }
            }

            // Runs after the connection actions, so state 1 tears down listeners before any
            // message action below.
            updateListeners(getConnectionState());


            if (action.equals(ACTION_XMPP_MESSAGE_ACK)) {
                Logger.log("ACTION_XMPP_MESSAGE_ACK");
                String strMsgPacketID = intent.getStringExtra("msg_packetid");
                String strUserID = intent.getStringExtra("from");
                strUserID = MessageHelper.getUserId(strUserID);
                String guid = null;
                // An ack without a packet id is ignored. Otherwise the update broadcast goes out
                // with the guid when the row was found, or with null.
                if (MessageHelper.isBlank(strMsgPacketID) == false) {
                    long rowID = this.updateMessageAck(strMsgPacketID, strUserID);
                    if (rowID > 0) {
                        guid = this.database.getStringValue("im_message", rowID, "item_guid");
                    }
                    MessageHelper.broadcastMessageUpdate(this.appContext, intent.getStringExtra("from"), guid, false);
                }
            }

            else if (action.equals(ACTION_RESEND)) {
                int sync_type = intent.getIntExtra("sync_type", 1);
                Logger.log("ACTION_RESEND:" + sync_type);
                this.startResendThread(sync_type);
            }

            else if (action.equals(ACTION_SEND)) {
                Logger.log("ACTION_SEND");
                // Only a positive row id is loaded; the stored toUser decides the recipient.
                long msg_rowID = intent.getLongExtra("msg_rowid", -1);
                if (msg_rowID > 0) {
                    MessageEntity me = new MessageEntity();
                    me.itemType = 0;
                    this.database.loadMessage(msg_rowID, me);
                    String strTo = me.toUser;
                    String strMessage = me.message;
                    BuddyId id = new BuddyId(strMessage);
                    id.setEntity(me);
                    Logger.log("Message Content");
                    me.logDetails();
                    // When sendNow returns false, the stored status stays as it was and no
                    // broadcast is sent. A send that canSendNow refuses sets status 6, except for
                    // actions 1020 and 1021, and clears the buddy's lastResend.
                    if (MessageHelper.canSendNow(appContext, strTo, me)) {
                        boolean result = xmppManager.sendNow(id, strTo, true);
                        if (result == true) {
                            this.updateMessageSendStatus(msg_rowID, strTo, me.messageAction, me.status);
                            MessageHelper.broadcastMessageUpdate(this.appContext, strTo, me.guid, true);
                        }
                    } else {
                        if (me.messageAction != 1021 && me.messageAction != 1020) {
                            this.database.updateMessageStatus(msg_rowID, 6);
                        }
                        try {
                            String strBuddyUserID = MessageHelper.getUserId(strTo);
                            Buddy _buddy = MessageHelper.getBuddy(strBuddyUserID);
                            _buddy.lastResend = null;
                        } catch (Exception ex) {
                            Logger.log("Failed to clear buddy resend flag.");
                        }
                        MessageHelper.broadcastMessageUpdate(this.appContext, strTo, me.guid, true);
                    }
                } else {
                    Logger.log("ACTION_SEND, invalid msg_rowid.");
                }
            }

            else if (action.equals(ACTION_XMPP_MESSAGE_RECEIVED)) {
                // The wake lock keeps the CPU on until the release after this message has been
                // processed.
                local_receive_count++;
                int log_index = local_receive_count;
                Logger.log("ACTION_XMPP_MESSAGE_RECEIVED local_receive_count <<START>>:" + log_index);
                acquireChatLock();
                try {
                    MessageEntity me = new MessageEntity();
                    me.itemRowId = -1L;
                    me.itemType = 0;
                    me.message = intent.getStringExtra("message");
                    me.syncType = 0;
                    me.packetId = intent.getStringExtra("msg_packetid");
                    try {
                        // MSG_VC gives the sync type. A missing or non-numeric value keeps 0, so
                        // vc_item stays false.
                        String strSyncType = intent.getStringExtra("MSG_VC");
                        if (!AppUtils.isNullOrEmpty(strSyncType)) {
                            me.syncType = Integer.parseInt(strSyncType);
                        }
                    } catch (Exception ex) {
                    }
                    boolean vc_item = false;
                    if (me.syncType == 1 || me.syncType == 2) {
                        vc_item = true;
                    }
                    Logger.log("Message Received:" + me.message);
                    Logger.log("Message vc_item:" + vc_item);
                    Logger.log("Message me.sync_type:" + me.syncType);
                    boolean bEncrypted = AppUtils.isEqualNullSafe("1", intent.getStringExtra("MSG_ENCRYPTED"));
                    Logger.log("isEncrypted:" + bEncrypted);
                    String pass_code = "";
                    // The key for an encrypted message is the sender buddy's nickname, or the
                    // global password when that is blank.
                    if (bEncrypted == true) {
                        try {
                            Buddy _buddy_copy = MessageHelper.getBuddy(MessageHelper.getUserId(intent.getStringExtra("from")));
                            if (_buddy_copy == null || MessageHelper.isBlank(_buddy_copy.nickname)) {
                                pass_code = "";
                            } else {
                                pass_code = _buddy_copy.nickname;
                            }
                            if (AppUtils.isNullOrEmpty(pass_code)) {
                                pass_code = MessageHelper.getGlobalPassword(appContext);
                            }
                        } catch (Exception ex) {
                            Logger.log("Parse Buddy Error:" + ex.getMessage());
                        }
                    }

                    // An unencrypted message, or an encrypted one for which no key was found, has
                    // its MSG_META decoded from base64 as plain text.
                    if (bEncrypted == false || AppUtils.isNullOrEmpty(pass_code)) {
                        Logger.log("retrieving meta data");
                        String tmpInput = intent.getStringExtra("MSG_META");
                        String metaPlain = AesCrypto.fromBase64(tmpInput);
                        me.loadXml(metaPlain);
                        Logger.log("retrieving meta data done metaPlain:" + metaPlain);
                        Logger.log("retrieving message done metaPlain:" + metaPlain);
                    } else {
                        try {
                            AesCrypto crypto = new AesCrypto(pass_code);
                            String tmpMessage = crypto.decrypt(me.message);
                            Logger.log("Message Received decrypted:" + tmpMessage);
                            // If decrypt returns null, the received text is kept. A decrypt
                            // exception skips loading the metadata, so the entity keeps its
                            // defaults.
                            if (tmpMessage != null) {
                                me.message = tmpMessage;
                            }
                            String metaPlain2 = crypto.decrypt(intent.getStringExtra("MSG_META"));
                            me.loadXml(metaPlain2);
                        } catch (Exception ex2) {
                            Logger.log("msg Error:" + ex2.getMessage());
                        }
                    }
                    String strFrom = intent.getStringExtra("from");
                    String strTo = intent.getStringExtra("to");
                    if (!AppUtils.isNullOrEmpty(me.message)) {
                        long rowID = addMessage(strFrom, strTo, me, 3);
                        // Notifications are shown only for stored messages whose action is 1000 or
                        // lower and whose status is not 100; sync and attachment traffic with
                        // higher actions stays silent.
                        if (me.status != 100 && rowID > 0 && me.messageAction <= 1000) {
                            boolean bNeedNotification = false;
                            // A comment (type 6) whose guid equals MessageHelper.currentUser gets
                            // no notification.
                            if (MessageHelper.currentUser != null && AppUtils.isEqualNullSafe(me.guid, MessageHelper.currentUser) && me.itemType == 6) {
                                bNeedNotification = false;
                            } else {
                                bNeedNotification = true;
                            }
                            if (bNeedNotification == true) {
                                if (AppUtils.isEqualNullSafe(me.message, "[FILE]")) {
                                    if (SyncSessionManager.isVoiceFile(me.strFile)) {
                                        appContext.getString(R.string.have_voice_message);
                                    } else if (MessageHelper.isImageFile(me.strFile)) {
                                        appContext.getString(R.string.image_received);
                                    } else {
                                        appContext.getString(R.string.file_message);
                                    }
                                }
                                // [FILE] becomes have_voice_message for a voice file,
                                // image_received for an image and file_message otherwise; any
                                // other text is shown as it is.
                                String strNewMessage2 = AppUtils.isEqualNullSafe("[FILE]", me.message) ? !SyncSessionManager.isVoiceFile(me.strFile) ? MessageHelper.isImageFile(me.strFile) ? appContext.getString(R.string.image_received) : appContext.getString(R.string.file_message) : appContext.getString(R.string.have_voice_message) : me.message;
                                // Comments and type 10 messages are attributed to their creator
                                // when one is set and pass the guid along; other messages name the
                                // sender.
                                if (me.itemType == 6 || me.itemType == 10) {
                                    String buddy_from = intent.getStringExtra("from");
                                    if (AppUtils.isNullOrEmpty(me.creator) == false) {
                                        buddy_from = me.creator;
                                    }
                                    BuddyViews.showBuddyMessageNotification(this.database, appContext, buddy_from, strNewMessage2, -1, me.guid, null);
                                } else {
                                    BuddyViews.showBuddyMessageNotification(this.database, appContext, intent.getStringExtra("from"), strNewMessage2);
                                }
                            }
                        }
                        MessageHelper.broadcastMessageUpdate(this.appContext, intent.getStringExtra("from"), me.guid, true);
                    }
                } catch (Exception ex3) {
                    Logger.log("ACTION_XMPP_MESSAGE_RECEIVED Error:" + ex3.getMessage());
                }

                Logger.log("ACTION_XMPP_MESSAGE_RECEIVED local_receive_count <<END>>:" + log_index);
                // The release and the decrement sit in their own try after the processing try, so
                // an error while processing still reaches the release.
                try {
                    _wakeLock.release();
                    Logger.log("MainService lock released lock_count:" + _lockCount);
                    _lockCount--;
                } catch (Exception ex4) {
                    Logger.log("Release Chat Lock 1 Error:" + ex4.getMessage());
                }
            }

            else if (action.equals(ACTION_COMMAND)) {
                String cmd = intent.getStringExtra("cmd");
                if (cmd != null) {
                    String args = intent.getStringExtra("args");
                    String from = intent.getStringExtra("from");
                    // commands from a multi-user chat keep their sender only when those are accepted
                    if (intent.getBooleanExtra("fromMuc", false) && !_accountSettings.acceptMucCommands) {
                        from = null;
                    }
                    Logger.log("cmd:" + cmd);
                    Logger.log("args:" + args);
                    Logger.log("from:" + from);
                    executeCommand(cmd, args, from);
                }
                else {
                    Logger.log("Intent " + ACTION_COMMAND + " without extra cmd");
                }
            }
            else if (action.equals(ACTION_XMPP_CONNECTION_CHANGED) ||
                    action.equals(ACTION_CONNECT) ||
                    action.equals(ACTION_DISCONNECT) ||
                    action.equals(ACTION_TOGGLE) ||
                    action.equals(ACTION_NETWORK_STATUS_CHANGED)) {
                //no-op here, handled above
            }
            else {
                Logger.log("Unexpected intent: " + action);
            }

            Logger.log("handled action '" + action + "' - state now: " + xmppManager.describeState());

            // Once disconnected, the notification and foreground state are removed. stopSelfResult
            // stops the service only when startId is the latest start, so newer queued intents
            // keep it alive.
            int newState = getConnectionState();
            if (newState == 1) {
                cancelNotification();
                stopForeground(true);

                boolean willStop = stopSelfResult(startId);

                Logger.log(willStop
                        ? "service is stopping because we are disconnected and no pending intents exist"
                        : "we are disconnected, but more pending intents to be delivered - service will not stop");
            }
        }
        catch (Exception ex) {
            Logger.log("MainService onHandleIntent Error:" + ex.getMessage());
        }
    }

    /**
     * Sends through the holder when it exists. Before the first handled intent, or after
     * onDestroy, the message is only logged.
     */
    public void sendXmppMessage(BuddyId id, String to) {
        if (xmppManager != null) {
            xmppManager.send(id, to);
        } else {
            Logger.log("MainService send XmppMsg: _xmppMgr == null");
        }
    }

    /**
     * Wraps plain text in a BuddyId and sends it the same way, so it is also only logged when no
     * holder exists.
     */
    public void sendXmppText(String text, String to) {
        BuddyId id = new BuddyId(text);
        sendXmppMessage(id, to);
    }

    /**
     * Returns empty text while no holder exists; it is used in the connected and waiting
     * notification texts.
     */
    public String getStatusText() {

        if (xmppManager == null)
            return "";

        return xmppManager.getStatusText();
    }

    /**
     * Returns null while no holder exists.
     */
    public XMPPConnection getXmppConnection() {

        if (xmppManager == null)
            return null;

        return xmppManager.getConnection();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets up the database, wake lock, settings and worker thread before any intent can be
     * handled, then may issue ACTION_CONNECT to restore the saved connection status.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("+++++++++++ MainService onCreate ++++++++++++++++++++++");
        Logger.log("+++++++++++ MainService onCreate getPackageName: " + this.getPackageName());

        int pendingIntentFlags = 0;
        _chatPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, ChatActivity.class), pendingIntentFlags);

        this.database = new ContactDatabase(this);
        // The database is opened once here and closed in onDestroy; every handler uses this
        // instance.
        this.database.open();
        AppUtils.initCommon(this, this.database);
        NetworkConnectivityReceiver.initialize(this);
        _powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off; only acquireChatLock and
        // the received-message branch of handleIntent use it.
        _wakeLock = _powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "vcChat Chat WakeLock");
        _accountSettings = ChatSettings.getInstance(this);
        _accountSettings.serviceCreated = true;
        com.talvevo.vcorganizer.messaging.Logger.setSettings(_accountSettings);

        SyncMessageSender.applyLocale(_accountSettings, this);

        // Start up the thread that we will use to perform our work
        // Get the HandlerThread's Looper and use it for our Handler
        HandlerThread thread = new HandlerThread("com.talvevo.vcorganizer.ChatService");
        thread.start();

        // The thread id is saved before the handler exists, so handleIntent's thread check is
        // already in place for the first queued message.
        this._workerThreadId  = thread.getId();
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(this,serviceLooper);
        workerHandler = new Handler(serviceLooper);
        this._fileCommandHandler = new SendFileCommand(this);
        // appContext is this service instance and is used by the static helpers and the handlers;
        // it is set after the handlers are created.
        appContext = this;

        try {
            // Buddies are loaded only when the shared list is empty and a user id is saved.
            if (MessageHelper.buddyList.size() == 0 && !MessageHelper.isBlank(_accountSettings.getUserId())) {
                Logger.log("Buddy array is zero, loading buddyies");
                this.database.loadBuddiesToBuffer(_accountSettings.getUserId());
            }
        } catch (Exception ex) {
            Logger.log("MainService Init Buddy Buffer Error:" + ex.getMessage());
        }

        Logger.log("onCreate(): service thread created - IsRunning is set to true");
        isRunning = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            // The saved status is compared with the current one, which is 1 while no holder
            // exists. For example, saved 3 with current 1 issues ACTION_CONNECT and starts
            // ReconnectHelper, while saved 1 or 4 does nothing.
            int lastStatus = XmppStatusStore.getInstance(this).getStatus();

            int currentStatus = xmppManager != null ? xmppManager.getState() : 1;
            if(lastStatus != currentStatus && lastStatus != 4 /* disconnecting */){
                Logger.log("onCreate(): issuing connect intent because we are on gingerbread (or higher). lastStatus is "+lastStatus+" and currentStatus is "+currentStatus);
                Intent i = new Intent(this, MainService.class);
                i.setAction(MainService.ACTION_CONNECT);
                startService(i);
                ReconnectHelper.getInstance(this).start();
            }
        }

        // PublicIntentReceiver is registered last here and unregistered first in onDestroy.
        PublicIntentReceiver.register(this);
    }

    /**
     * Undoes onCreate in roughly reverse order: the public receiver, the running flag, the
     * connection holder, the listeners, the worker looper, the database and then the notification.
     */
    @Override
    public void onDestroy() {
        Logger.log("MainService onDestroy(): IsRunning is set to false ++++++++++++++++++++++++++ ");
        PublicIntentReceiver.unregister();
        isRunning = false;

        // The state receiver is unregistered only when a holder exists, since registerXmppReceiver
        // creates both together. State 1 is requested before the connection manager shuts down.
        if(xmppManager != null){
            this.unregisterReceiver(_xmppReceiver);
            _xmppReceiver = null;
            xmppManager.requestState(1);
            xmppManager.connectionManager.shutdown();
            xmppManager = null;
        }
        teardownListeners();

        // Stop the ChatService's looper thread

        serviceLooper.quit();
        // Looper.quit above discards messages still queued, so intents not yet handled are
        // dropped; the database is closed only after that.
        if(this.database != null){
            this.database.close();
        }
        cancelNotification();
        super.onDestroy();
        Logger.log("MainService onDestroy(): service destroyed");
    }


    /**
     * A null intent, as on a sticky restart, is ignored. BROADCAST_STATUS is answered here with
     * the current state as both the old and the new status; every other action is queued for
     * handleIntent. showChatNotification then runs on this thread for every action, acting only on
     * ACTION_CONNECT. START_STICKY asks the system to recreate the service after it is killed.
     */
    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent == null)
            return START_STICKY;

        Logger.log("onStartCommand(): Intent " + intent.getAction());

        if (intent.getAction().equals(ACTION_BROADCAST_STATUS)) {

            int currentStatus = getConnectionState();
            XmppConnectionHolder.broadcastStatus(this, currentStatus, currentStatus, getStatusText());

        } else {
            sendToServiceHandler2(startId, intent);
        }

        this.showChatNotification(intent.getAction());
        return START_STICKY;

    }

}
