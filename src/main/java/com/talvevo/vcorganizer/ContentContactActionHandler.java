/*
 * Finishes a background attachment save on the thread this handler belongs to. For action 15 it
 * dismisses the progress dialog, recounts shares and redraws the attachment list; it ignores every
 * other action.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ContentContactActionHandler extends Handler {
    final ContentContact contact;
    ContentContactActionHandler(ContentContact contact) {
        this.contact = contact;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            Bundle data = msg.getData();
            int action = data.getInt("action");
            // 15 is sent by ContentContactSaveThread when saving is done
            if (action == 15) {
                try {
                    contact.progressDialog.dismiss();
                } catch (Exception exx) {}
                contact.refreshShareCount(true);
                contact.showAttachList();
            }
        } catch (Exception e) {
        }
    }

}
