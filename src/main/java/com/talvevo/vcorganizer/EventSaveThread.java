package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Background thread that marks the event modified, reloads it through loadItem, then posts action
 * 5.
 */
class EventSaveThread extends Thread {
    Handler handler;

    final VCEventpad pad;

    EventSaveThread(VCEventpad pad, Handler h) {
        super();

        this.pad = pad;
        handler = h;
    }

    public void run() {
        try {
            pad.isModified = true;
            pad.isEventModified = true;
            ItemDetails details = new ItemDetails();
            pad.eventData2.loadItem(pad.dbHelper, pad.isEditOccurrence, pad.draftKey, this.handler, details);
            pad.sendRefreshMessage();
        } catch (Exception e) {
            pad.sendRefreshMessage();
        }
        // Action 5 is posted whether or not loadItem threw, always after the refresh message.
        Message m = handler.obtainMessage();
        Bundle b = new Bundle();

        b.putInt("action", 5);
        m.setData(b);
        handler.sendMessage(m);
    }
}
