package com.talvevo.vcorganizer.messaging;

import android.content.Context;

import com.talvevo.vcorganizer.Logger;

/**
 * Called by XmppConnectionHolder for each delivery receipt. Passes receiptId and fromId on to SyncMessageSender. toId is only logged, and errors are only
 * logged.
 */
public class ReceiptListener {

    private final Context context;
    private static ReceiptListener instance;

    public ReceiptListener(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context is kept for every later call. The constructor is public, so other
     * instances can still exist.
     */
    public static ReceiptListener getInstance(Context context) {
        if(instance == null) {
            instance = new ReceiptListener(context);
        }
        return instance;
    }

    public void onReceiptReceived(String fromId, String toId, String receiptId) {
        try {
            Logger.log("onReceiptReceived fromid: " + fromId);
            Logger.log("onReceiptReceived toId: " + toId);
            Logger.log("onReceiptReceived receiptId: " + receiptId);
            SyncMessageSender.startMessageServiceWithPacket(this.context, receiptId, fromId);
        }
        catch(Exception ex) {
            Logger.log("onReceiptReceived Error: " + ex.getMessage());
        }
    }
}
