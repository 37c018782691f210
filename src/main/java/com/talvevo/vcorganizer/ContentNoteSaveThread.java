/*
 * Saves the note's attachments under kind 1 on a background thread, then posts action 15 to the
 * handler. ContentNoteActionHandler handles that action by closing the progress dialog and
 * refreshing.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ContentNoteSaveThread extends Thread {
    Handler handler;
    final ContentNote note;

    ContentNoteSaveThread(ContentNote note, Handler handler) {
        this.note = note;
        this.handler = handler;
    }

    @Override
    public void run() {
        note.database.saveAttachments(1, note.rowId, note.attachmentManager, true);
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", 15);
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
