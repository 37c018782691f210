/*
 * Asks the user, on its own thread, whether to take an incoming file, then accepts or rejects the
 * request. It inserts a file message for the sender, notifies and broadcasts. It then polls
 * ConfirmResults under the key that insert returned, once per second for up to a minute,
 * broadcasting a confirm prompt each pass. An answer of 1 accepts the request, saves to saveTo and
 * hands the transfer to a FileMonitorThread. Any other outcome, including a timeout or an error
 * while waiting, marks the message and rejects the request.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.SuppressLint;
import android.util.Log;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.MessageEntity;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.SyncSessionManager;

import java.io.File;
import java.util.Calendar;

@SuppressLint("NewApi")
class FileConfirmThread extends Thread {
    final XmppFileManager manager;
    org.jivesoftware.smackx.filetransfer.FileTransferRequest request;
    File saveTo;
    String requestor;
    /**
     * The sender's user id, used as the key for the message, the notification and the broadcasts.
     */
    String requestorFolder;
    File destFile;
    /**
     * The global password or contact nickname picked by XmppFileManager, or empty. It is only
     * passed on to FileMonitorThread.
     */
    String displayName;

    FileConfirmThread(XmppFileManager xmppManager, org.jivesoftware.smackx.filetransfer.FileTransferRequest request, File saveTo, String requestor, File destFile, String displayName) {
        this.manager = xmppManager;
        this.request = request;
        this.saveTo = saveTo;
        this.requestor = requestor;
        this.requestorFolder = MessageHelper.getUserId(this.requestor);
        this.destFile = destFile;
        this.displayName = displayName;
    }

    @Override
    public void run() {
        // If anything fails before the decision, doRecv stays false, so the second phase rejects
        // the request.
        long confirmKey = -1;
        boolean doRecv = false;
        try {
            String notificationText = manager.context.getString(R.string.file_transfer) + " " + request.getFileName();
            String messageText;
            if (SyncSessionManager.isVoiceFile(request.getFileName()))
                messageText = manager.context.getString(R.string.have_voice_message);
            else if (MessageHelper.isImageFile(request.getFileName()))
                messageText = manager.context.getString(R.string.image_received);
            else if (MessageHelper.isMediaFile(request.getFileName()))
                messageText = manager.context.getString(R.string.video_received);
            else messageText = manager.context.getString(R.string.file_received);

            Logger.log("FileConfirmThread run");
            Logger.log("FileConfirmThread saveTo:" + saveTo);
            Logger.log("FileConfirmThread requestor:" + requestor);
            String fName = saveTo.getName();
            if (SyncSessionManager.isVoiceFile(fName))
                fName = manager.context.getString(R.string.have_voice_message);
            MessageEntity newMsg = new MessageEntity();
            // The message is stored with item type 5 and status 8. The outcome later sets status 9
            // or 7, or leaves it unchanged when the file is accepted.
            newMsg.itemType = 5;
            newMsg.message = fName;
            newMsg.strFile = saveTo.getAbsolutePath();
            newMsg.rowId = -1;
            confirmKey = manager.chatSession.insertMessage(requestorFolder, manager.connectionManager.getUserId(), newMsg, 8);

            BuddyViews.showBuddyMessageNotification(manager.chatSession, manager.context, requestorFolder, messageText, R.drawable.download_file, null, null);
            MessageHelper.broadcastMessageUpdate(manager.context, requestorFolder, null, true);
            MessageHelper.updateBuddyLastMessage(manager.chatSession, confirmKey, requestorFolder, 8, fName);
            // Clears any stale answer under this key so an old result cannot decide this request.
            ConfirmResults.forgetResult(confirmKey);
            // wait up to one minute for the user to accept or reject the file
            Calendar nowLap = Calendar.getInstance();
            nowLap.add(Calendar.MINUTE, 1);
            while (Calendar.getInstance().getTimeInMillis() < nowLap.getTimeInMillis()) {
                double percents = 0.0;
                long currentCycle = 0;
                long transferredBytes = 0;
                Logger.log("FileConfirmThread percents (currentCycle): " + percents + " (" + currentCycle + ")");
                // Sent before the check on every pass, so at least one prompt goes out even when
                // an answer is already stored.
                MessageHelper.broadcastDownloadProgressWithConfirm(manager.context, requestorFolder, confirmKey, transferredBytes, transferredBytes, true);
                // A non-zero answer ends the wait early. Otherwise the loop runs out after about
                // 60 one-second sleeps with the answer still 0.
                if (ConfirmResults.getConfirmResult(confirmKey) != 0) {
                    break;
                } else {
                    Thread.sleep(1000);
                }
            }
            // An answer of -1 sets status 9. A timeout or any other value sets status 7.
            if (ConfirmResults.getConfirmResult(confirmKey) == 1) {
                doRecv = true;
            }
            else {
                if (ConfirmResults.getConfirmResult(confirmKey) == -1) {
                    manager.chatSession.updateMessageStatus(confirmKey, 9);
                } else {
                    manager.chatSession.updateMessageStatus(confirmKey, 7);
                }
                doRecv = false;
            }
            ConfirmResults.forgetResult(confirmKey);
        } catch (Exception e) {
            Log.e("vcChat", "Cannot receive the file because an error occured during waiting for process.",e);
            manager.sendStringResource(R.string.chat_file_transfer_error, e.getMessage());
        }

        try {
            if (doRecv) {
                org.jivesoftware.smackx.filetransfer.IncomingFileTransfer transfer = request.accept();
                Logger.log("fileTransferRequest  transfer.getStatus():" + transfer.getStatus());
                Logger.log("fileTransferRequest  saveTo:" + saveTo);

                // FileMonitorThread receives the real confirmKey rather than the -1 used for
                // auto-accepted files.
                transfer.recieveFile(saveTo);
                new FileMonitorThread(manager, transfer, saveTo, request.getRequestor(), confirmKey, destFile, displayName).start();
            } else {
                request.reject();
                MessageHelper.broadcastMessageUpdate(manager.context, requestorFolder, null, false);
            }

        } catch (Exception e) {
            Logger.log("Cannot receive the file because an error occured during the process." + e.getMessage());
            manager.sendStringResource(R.string.chat_file_transfer_error, e.getMessage());
        }
    }

}
