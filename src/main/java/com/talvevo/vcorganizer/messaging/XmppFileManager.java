/*
 * Handles incoming XMPP file requests, deciding where each file is saved and whether it is taken
 * at once or only after the user confirms. One instance from getInstance holds the context, the
 * settings and an opened contact database. Its connection and transfer manager are set by
 * FileTransferConnectionListener after registerConnectionListener. For each request it checks
 * storage, picks save paths, works out auto-accept from preferences, size and network, and
 * notifies the user. It then either accepts and starts a FileMonitorThread or hands off to a
 * FileConfirmThread.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.SyncSessionManager;

import java.io.File;

public class XmppFileManager implements org.jivesoftware.smackx.filetransfer.FileTransferListener {
    /**
     * JID of the most recent requestor. Every error reply goes here, so a newer request redirects
     * replies that belong to an older one.
     */
    String requestorJid;
    org.jivesoftware.smackx.filetransfer.FileTransferManager transferManager;
    ContactDatabase chatSession;
    org.jivesoftware.smack.XMPPConnection connection;
    final Context context;
    final ChatSettings connectionManager;

    private static XmppFileManager instance;

    /**
     * Creates the instance on the first call. Later calls ignore their context and return that
     * instance.
     */
    public static XmppFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new XmppFileManager(context);
        }
        return instance;
    }

    /**
     * The contact database is opened here, so chatSession is usable before any request arrives.
     */
    private XmppFileManager(Context context) {
        transferManager = null;
        chatSession = null;
        connectionManager = ChatSettings.getInstance(context);
        this.context = context;
        chatSession = new ContactDatabase(this.context);
        chatSession.open();
    }

    void sendStringResource(int resourceId, Object... args) {
        String message = context.getString(resourceId, args);
        sendChatText(message);
    }

    void sendChatMessage(BuddyId errMsg) {
        SyncMessageSender.sendMessageObject(chatSession, errMsg, requestorJid, context, null);
    }

    private void sendChatText(String message) {
        SyncMessageSender.sendMessageText(chatSession, message, requestorJid, context, null);
    }

    /**
     * The message text is overwritten in order: first the transfer error, then the exception, then
     * a fixed stream text when the status is negotiating_stream, so the last match wins. With none
     * of these the text is left unset.
     */
    public BuddyId buildErrorMessage(org.jivesoftware.smackx.filetransfer.FileTransfer e) {
        BuddyId msg = new BuddyId();
        msg.setTitle(context.getString(R.string.chat_file_transfer_error_msg));
        if (e.getError() != null) {
            msg.setMessage(e.getError().getMessage());
            Log.w("vcChat", e.getError().getMessage());
        }
        if (e.getException() != null) {
            msg.setMessage(e.getException().getMessage());
            Log.w("vcChat", e.getException().getMessage(), e.getException());
        }
        if (e.getStatus() == org.jivesoftware.smackx.filetransfer.FileTransfer.Status.negotiating_stream) {
            msg.setMessage(context.getString(R.string.chat_file_transfer_error_stream));
            Log.w("vcChat", "Negotiating stream failed");
        }
        return msg;
    }

    public org.jivesoftware.smackx.filetransfer.FileTransferManager getTransferManager() {
        return this.transferManager;
    }

    public void registerConnectionListener(XmppConnectionHolder holder) {
        holder.addConnectionCallback(new FileTransferConnectionListener(this));
    }

    @Override
    @SuppressLint("NewApi")
    public void fileTransferRequest(org.jivesoftware.smackx.filetransfer.FileTransferRequest request) {
        Logger.log("fileTransferRequest 1");
        // Set first so that even the storage rejection below is reported to this requestor.
        requestorJid = request.getRequestor();

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sendStringResource(R.string.chat_file_transfer_file_not_mount);
            request.reject();
            return;
        }
        File saveTo = null;
        File destFile = null;
        String downloadPath;
        String tempPath;
        String displayName = "";
        String userId = MessageHelper.getUserId(request.getRequestor());
        // Only the last path segment of the sender's name is kept. String.valueOf turns a null
        // name into the text null.
        String fileName = new File(String.valueOf(request.getFileName())).getName();
        boolean hasKey = false;
        try {
            // hasKey becomes true when a global password or a non-blank contact nickname is found.
            // An exception is logged and keeps whatever was found so far.
            displayName = MessageHelper.getGlobalPassword(context);

            if (!AppUtils.isNullOrEmpty(displayName))
                hasKey = true;
            // a password set for the contact takes precedence over the global one
            Buddy contact = MessageHelper.getBuddy(MessageHelper.getUserId(userId));
            if (contact != null) {
                if (!MessageHelper.isBlank(contact.nickname)) {
                    displayName = contact.nickname;
                    hasKey = true;
                }
            }
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        // With a key, the file lands in the temp directory and destFile names its final place in
        // the download directory. Without one, it lands straight in the download directory and
        // destFile stays null. A clash in either folder is avoided by prefixing a UTC timestamp.
        if (hasKey) {
            downloadPath = MessageHelper.getDownloadDirectory(context, userId, fileName);
            destFile = new File(downloadPath + "/" + fileName);
            if (destFile.exists()) {
                Logger.log("fileTransferRequest destFile already exist.");
                destFile = new File(downloadPath + "/" + MessageHelper.getUtcTimestamp() + "-" + fileName);
            }
            tempPath = MessageHelper.getTempDirectory(context, userId);
            saveTo = new File(tempPath + "/" + fileName);
            if (saveTo.exists()) {
                Logger.log("fileTransferRequest saveTo already exist.");
                saveTo = new File(tempPath + "/" + MessageHelper.getUtcTimestamp() + "-" + fileName);
            }
        } else {
            downloadPath = MessageHelper.getDownloadDirectory(context, userId, fileName);
            saveTo = new File(downloadPath + "/" + fileName);
            if (saveTo.exists()) {
                Logger.log("fileTransferRequest saveTo already exist.");
                saveTo = new File(downloadPath + "/" + MessageHelper.getUtcTimestamp() + "-" + fileName);
            }
        }

        Logger.log("fileTransferRequest  saveTo.getAbsolutePath():" + saveTo.getAbsolutePath());
        if (destFile != null)
            Logger.log("fileTransferRequest  destFile.getAbsolutePath():" + destFile.getAbsolutePath());

        boolean autoAccept = false;
        try {
            // A per-user value of default, or no per-user value, defers to the global setting,
            // which itself defaults to on.
            String showMode = MessageHelper.getPrefString(context, userId, "imFileAutoAccept", "default");
            if (showMode.compareTo("default") == 0) {
                showMode = MessageHelper.getPrefString(context, null, "imFileAutoAccept", "on");
            }
            if (showMode.compareTo("on") == 0) autoAccept = true;
        } catch (Exception e) {
            Logger.log("Get Show Mode Error:" + e.getMessage());
        }
        Logger.log("autoAccept:" + autoAccept);
        if (autoAccept) {
            // 5 * 1024 * 1024 is 5,242,880 bytes, so a 6 MB file off Wi-Fi goes to
            // FileConfirmThread even with auto-accept on.
            if (request.getFileSize() > (5 * 1024 * 1024) && !AppUtils.isWifiConnected(context)) {
                autoAccept = false;
                Logger.log("autoAccept is turn off as the file size larger than 5M and not in wifi, file size:" + request.getFileSize());
            }
        }
        String notificationText;
        if (SyncSessionManager.isVoiceFile(request.getFileName()))
            notificationText = context.getString(R.string.have_voice_message);
        else if (MessageHelper.isImageFile(request.getFileName()))
            notificationText = context.getString(R.string.image_received);
        else if (MessageHelper.isMediaFile(request.getFileName()))
            notificationText = context.getString(R.string.video_received);
        else notificationText = context.getString(R.string.file_received);

        // Shown before either branch, so it appears for auto-accepted and confirmed files alike.
        BuddyViews.showBuddyMessageNotification(chatSession, context, userId, notificationText);
        if (autoAccept) {
            Logger.log("fileTransferRequest 3");
            org.jivesoftware.smackx.filetransfer.IncomingFileTransfer transfer = request.accept();
            Logger.log("fileTransferRequest 4");
            try {
                Logger.log("fileTransferRequest  transfer.getStatus():" + transfer.getStatus());
                Logger.log("fileTransferRequest  saveTo:" + saveTo);

                transfer.recieveFile(saveTo);
                // Passes confirmKey -1 because no message row was inserted on this path.
                new FileMonitorThread(this,transfer, saveTo, request.getRequestor(), -1, destFile, displayName).start();
            } catch (Exception e) {
                Log.e("vcChat", "Receiveing file, cannot receive the file because an error occured during the process.", e);
                sendStringResource(R.string.chat_file_transfer_error, e.getMessage());
            }
        } else {
            try {
                // The confirm thread takes over the request, so this callback returns without
                // waiting for the user.
                new FileConfirmThread(this, request, saveTo, request.getRequestor(), destFile, displayName).start();
            } catch (Exception e) {
                Log.e("vcChat", "Waiting for confirm, Cannot receive the file because an error occured during the process.", e);
                sendStringResource(R.string.chat_file_transfer_error, e.getMessage());
            }
        }
    }
}
