/*
 * Runs UI steps for the link pad on the handler's thread, choosing each step by the "action" int
 * in the message bundle. Action 31 shows the wait dialog and action 33 refreshes the list;
 * LinkpadFillThread posts this pair. Codes 2 and 10 show progress dialogs, code 4 reloads data and
 * code 11 finishes loading.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class LinkpadHandler extends Handler {

    final VCLinkpad linkpad;

    LinkpadHandler(VCLinkpad linkpad) {
        this.linkpad = linkpad;
    }

    public void handleMessage(Message msg) {
        try {
            // A missing "action" key reads as 0, matching no case. Exceptions from any step are
            // swallowed below.
            int action = msg.getData().getInt("action");
            switch (action) {
                case 2: // save
                    linkpad.progressDialog = ProgressDialog.show(linkpad, "Saving", "Please Wait ...", true, false);
                    break;
                case 4: // Retrieve result
                    linkpad.reloadData();
                    break;
                case 10:
                    linkpad.progressDialog = ProgressDialog.show(linkpad, "Refreshing", "Please Wait ...", true, false);
                    break;
                case 11:
                    linkpad.finishLoading();
                    break;
                case 31:
                    linkpad.loadingDialog = WaitDialog.show(linkpad, null, null, true);
                    break;
                case 33:
                    boolean rebuild = msg.getData().getBoolean("rebuild");
                    linkpad.refreshList();
                    break;
            }
        } catch (Exception e) {
        }
    }
}
