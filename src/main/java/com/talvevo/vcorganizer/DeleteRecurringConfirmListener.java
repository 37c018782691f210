/*
 * On the positive button, opens a horizontal progress dialog on the owner and starts a
 * RecurringDeleteThread with the owner, its uiHandler and the item given at construction; any
 * other button does nothing.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class DeleteRecurringConfirmListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            final int selectedItem;
            DeleteRecurringConfirmListener(SettingsSyncEvent settingsSyncEvent, int recurring){
                owner = settingsSyncEvent;
                selectedItem = recurring;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Stored on the owner before the thread starts, so code that holds the
                        // owner, such as ProgressHandler, can update or dismiss it later.
                        owner.progressDialog = new ProgressDialog(owner);
                        owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        owner.progressDialog.setMessage(owner.getString(R.string.loading) + "...");
                        owner.progressDialog.show();

                        RecurringDeleteThread showThread =new RecurringDeleteThread(owner, owner.uiHandler,selectedItem);
                        showThread.start();
                        break;        
                }
            }
        }
