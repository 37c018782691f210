/*
 * Completes a background note attachment save on this handler's thread. For action 15 it dismisses
 * the progress dialog, reloads the attachments with both flags true and redraws the list; it
 * ignores other actions.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ContentNoteActionHandler extends Handler {
    final ContentNote note;
    ContentNoteActionHandler(ContentNote note) {
        this.note = note;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            Bundle data = msg.getData();
            int action = data.getInt("action");
            // 15 is sent by ContentNoteSaveThread when saving is done
            if (action == 15) {
                try {
                    note.progressDialog.dismiss();
                } catch (Exception exx) {}
                note.refreshAttachments(true, true);
                note.showAttachList();
            }
        } catch (Exception e) {
        }
    }

}
