/*
 * Saves the contact's attachments under kind 4 on a background thread, then posts a message with
 * action 15 to the handler. ContentContactActionHandler reacts to that action by closing the
 * progress dialog and refreshing the list.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ContentContactSaveThread extends Thread {
    Handler handler;
    final ContentContact contact;

    ContentContactSaveThread(ContentContact contact, Handler handler) {
        this.contact = contact;

        this.handler = handler;
    }

    @Override
    public void run() {
        contact.database.saveAttachments(4, contact.contactId, contact.attachManager, true);
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", 15);
        msg.setData(b);
        handler.sendMessage(msg);
    }


}
