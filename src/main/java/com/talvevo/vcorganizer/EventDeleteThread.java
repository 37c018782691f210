package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Background thread that marks the event modified, deletes it (or the occurrence being edited) through
 * deleteEventOrOccurrence, then posts action 5.
 */
class EventDeleteThread extends Thread {
    Handler handler;

    final VCEventpad pad;

    EventDeleteThread(VCEventpad pad, Handler h) {
        super();

        this.pad = pad;
        handler = h;
    }

    public void run() {
        try {
            pad.isModified = true;
            pad.isEventModified = true;
            ItemDetails details = new ItemDetails();
            pad.eventData2.deleteEventOrOccurrence(pad.dbHelper, pad.isEditOccurrence, pad.draftKey, this.handler, details);
            pad.sendRefreshMessage();
        } catch (Exception e) {
            pad.sendRefreshMessage();
        }
        // Action 5 is posted whether or not deleteEventOrOccurrence threw, always after the refresh message.
        Message m = handler.obtainMessage();
        Bundle b = new Bundle();

        b.putInt("action", 5);
        m.setData(b);
        handler.sendMessage(m);
    }
}
