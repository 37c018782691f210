/*
 * Background thread that writes the attachment record for the pad's current row through
 * dbHelper.writeRecord, then posts action 15. With no catch, an exception from writeRecord ends
 * the thread before action 15 is sent.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class EventAttachmentImportThread extends Thread {
    Handler handler;
    final VCEventpad pad;

    EventAttachmentImportThread(VCEventpad pad, Handler h) {
        super();

        this.pad = pad;
        handler = h;
    }

    public void run() {
        pad.dbHelper.writeRecord(2, pad.rowId2, pad.attachmentHandler, true, pad.eventData2.sourceUrl);

        Message m = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", 15);
        m.setData(b);
        handler.sendMessage(m);
    }
}
