/*
 * Runs as a background job for an attachments service. After a network check it holds a partial
 * wake lock, opens the contact database and builds the buddy list. For each buddy at client level
 * 1 or 2 it loads pending attachment messages and sends them over a SyncConnection, in this order:
 * isLocalSyncAvailable, connect, initCommunication with a per-level key, sendDeviceInfo, one
 * syncAttachment per message, endOfFileSend, then closeConnection. Message statuses are written
 * back to the database and an update is broadcast per buddy. The service's shared fields
 * (powerManager, wakeLock, database) are filled here and left for releaseResources before
 * stopSelf.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.PowerManager;

import com.talvevo.vcorganizer.messaging.Buddy;
import com.talvevo.vcorganizer.messaging.BuddyViews;
import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.util.ArrayList;

/**
 * Holds only a reference to the service; all state it reads or writes lives on that service
 * object.
 */
class AttachmentSyncTask implements Runnable {

	final AttachmentsService service;
	
	AttachmentSyncTask(AttachmentsService service) {
		this.service = service;
	}
	
	public void run() {
        Logger.log("AttachmentsService run");
        // Returns before any wake lock or database work, so on this path releaseResources and
        // stopSelf are not called.
        if(!AppUtils.isNetworkAvailable(this.service.context)){
            return;
        }

        // The power manager and wake lock are created once and kept on the service so later runs
        // reuse them; this sits outside the try, so a failure here escapes run.
        if (this.service.powerManager == null) {
            this.service.powerManager =  (PowerManager) this.service.context.getSystemService(Context.POWER_SERVICE);
            this.service.wakeLock = this.service.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Attachments WakeLock");
        }
        try {
            // The isHeld check avoids a second acquire on a lock that is already held.
            if (!this.service.wakeLock.isHeld()) {
                this.service.wakeLock.acquire();
            }

            // Cleared before the loop; it becomes true only when some buddy with pending
            // attachments has no local sync available.
            AttachmentsService.running = false;
            this.service.database = new ContactDatabase(this.service.context);
            this.service.database.open();
            AppUtils.initCommon(this.service.context, this.service.database);
            BuddyViews.initBuddyList(this.service.database);
            Logger.log("AttachmentsService COMM_CHAT.mBuddyArray.size():"	+ MessageHelper.buddyList.size());

            // One list is reused as the output of loadPendingAttachments for every buddy.
            ArrayList<MessageEntity> filteredMessageArray = new ArrayList<MessageEntity>();
            for (int i=0;i<MessageHelper.buddyList.size();i++){
                // A failure for one buddy is logged and the loop moves on to the next buddy.
                try{
                    Buddy ob = MessageHelper.buddyList.get(i);
                    Logger.log("AttachmentsService, checking userid/clienttype: " + ob.getUserId() + "/" + ob.getVcClientLevel());
                    Logger.log("AttachmentsService, buddy.attachment_send_count:" + ob.sortOrder);
                    // Only client levels 1 and 2 are synced and any other level is skipped, so
                    // crypt_key below always comes from one of two sources.
                    if (ob.getVcClientLevel() != 2 && ob.getVcClientLevel() != 1){
                        continue;
                    }
                    this.service.database.loadPendingAttachments(ob.getUserId(), ob.getVcClientLevel(), filteredMessageArray);

                    // No connection is created when nothing is pending.
                    if (filteredMessageArray.size() > 0){
                        SyncConnection cc = new SyncConnection(this.service.database);
                        cc.syncType = ob.getVcClientLevel();
                        try {
                            boolean ok2connect = cc.isLocalSyncAvailable(ob);
                            if (!ok2connect) {
                                AttachmentsService.running = true;
                            } else {
                                Logger.log("LocalSync Available, start connecting to:" + cc.host);
                                boolean ok2 = cc.connect();
                                if (ok2){
                                    // Level 2 uses the buddy's email field as the key; level 1
                                    // uses the effective password from MessageHelper.
                                    String crypt_key = null;
                                    if (ob.getVcClientLevel() == 2){
                                        crypt_key = ob.email;
                                    }
                                    if (ob.getVcClientLevel() == 1) {
                                        crypt_key = MessageHelper.getBuddyEffectivePassword(this.service.context, ob.getUserId());
                                    }

                                    int bSyncResult = cc.initCommunication(this.service.database, crypt_key);
                                    // A negative result means setup failed: its message text is
                                    // stored in msg_info of every pending message and no
                                    // attachment is sent.
                                    if (bSyncResult < 0) {
                                        String syncMsg = MessageHelper.getSyncResultMessage(this.service.context, bSyncResult);
                                        Logger.log("File Sync Init Error (" + bSyncResult + "):" + syncMsg);
                                        for (int m=0;m<filteredMessageArray.size();m++) {
                                            filteredMessageArray.get(m).logDetails();
                                            this.service.database.updateField("im_message", filteredMessageArray.get(m).rowId, "msg_info", syncMsg);
                                        }
                                        MessageHelper.broadcastMessageUpdate(this.service.database.context, ob.getUserId(), null, false);
                                    } else {
                                        cc.sendDeviceInfo();
                                        Logger.log("AttachmentsService Attachments Count:" + filteredMessageArray.size());
                                        for (int j=0;j<filteredMessageArray.size();j++){
                                            Logger.log( j + ") Processing Attachment:" + filteredMessageArray.get(j).message);
                                            filteredMessageArray.get(j).logDetails();
                                            // Each attachment is sent with the buddy's machine row
                                            // id and level plus the message's row id, recipient
                                            // and attachment entity; a result of 1 is success.
                                            bSyncResult = cc.syncAttachment(ob.machineRowId,
                                                    ob.getVcClientLevel(),
                                                    filteredMessageArray.get(j).rowId,
                                                    filteredMessageArray.get(j).toUser,
                                                    filteredMessageArray.get(j).attachEntity);
                                            Logger.log("bSyncResult:" + bSyncResult);
                                            if (bSyncResult == 1){
                                                // Success: mark the message as sent
                                                this.service.database.updateMessage(filteredMessageArray.get(j).rowId, null, null, 2, null, null);

                                            } else {
                                                Logger.log("Send File Failed.");
                                                int current_status = this.service.database.getMessageStatus("im_message", filteredMessageArray.get(j).rowId, "msg_status", filteredMessageArray.get(j).status);
                                                Logger.log("current_status:" + current_status);
                                                // Status 13 is left as it is. Otherwise 19 or 1
                                                // becomes 1, 15 becomes 19, and anything else
                                                // becomes 15. For example, a message at 15 that
                                                // fails on two runs goes to 19, then to 1, where it
                                                // stays.
                                                if (current_status != 13) {

                                                    int new_status = 15;
                                                    if (current_status == 19 || current_status == 1){
                                                        new_status = 1;
                                                    } else if (current_status == 15){
                                                        new_status = 19;
                                                    }
                                                    Logger.log("Update message status (current/new):" + current_status + "/" + new_status);
                                                    this.service.database.updateMessage(filteredMessageArray.get(j).rowId, null, null, new_status, null, null);
                                                }
                                                // A result of -1 stops the remaining attachments for
                                                // this buddy and skips this item's broadcast;
                                                // endOfFileSend and closeConnection still run.
                                                if (bSyncResult == -1) {
                                                    //Send aborted
                                                    break;
                                                }
                                            }
                                            MessageHelper.broadcastMessageUpdate(this.service.database.context, ob.getUserId(), null, false);
                                        }
                                        cc.endOfFileSend();
                                    }
                                }
                            }
                        }	catch (Exception e2) {
                            // Errors from any connection step land here, and closeConnection below
                            // still runs.
                            Logger.log("AttachmentsService handle localsync error:" + e2.getMessage());
                        }
                        cc.closeConnection();
                    }
                }	catch (Exception e3) {
                    Logger.log("AttachmentsService handle buddy error:" + e3.getMessage());
                }
            }

        } catch (Exception e) {
            Logger.log("AttachmentsService Error:" + e.getMessage());
        }
        // Reached after the outer catch as well, so the service is stopped whether or not
        // processing threw.
        this.service.releaseResources();
        this.service.stopSelf();
	}
}
