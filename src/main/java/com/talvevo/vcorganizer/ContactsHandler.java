/*
 * Runs UI steps for the contacts screen on the handler's thread, choosing each step by the
 * "action" int in the message bundle. Action 31 shows the wait dialog and action 33 refreshes the
 * list; FillContactsThread posts this pair around its background query. Codes 2 and 10 show
 * progress dialogs, and codes 4 and 11 reload data or finish the query.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ContactsHandler extends Handler {

    final VCLinkContacts contacts;

    ContactsHandler(VCLinkContacts contact) {
        this.contacts = contact;
    }

    public void handleMessage(Message msg) {
        try {
            // A message with no "action" key reads as 0, which matches no case and is ignored.
            int action = msg.getData().getInt("action");
            switch (action) {
                case 2: // save
                    contacts.progressDialog = ProgressDialog.show(contacts, "Saving", "Please Wait ...", true, false);
                    break;
                case 4: // Retrieve result
                    contacts.reloadData();
                    break;
                case 10:
                    contacts.progressDialog = ProgressDialog.show(contacts, "Refreshing", "Please Wait ...", true, false);
                    break;
                case 11:
                    contacts.onQueryDone();
                    break;
                case 31:
                    contacts.loadingDialog = WaitDialog.show(contacts, null, null, true);
                    break;
                case 33:
                    boolean rebuild = msg.getData().getBoolean("rebuild");
                    contacts.refreshList();
                    break;
            }
        } catch (Exception e) {
            // A failing step is logged, so the exception does not leave handleMessage.
            Log.e("ContactsHandler", "UI step failed", e);
        }
    }
}
