/*
 * On the positive button, logs the chosen item, opens a horizontal progress dialog on the owner
 * and starts a RecreateEventsThread with the owner's uiHandler and that item; other buttons do
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class RecreateConfirmListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            final int selectedItem;
            RecreateConfirmListener(SettingsSyncEvent settingsSyncEvent, int recurring){
                owner = settingsSyncEvent;
                selectedItem = recurring;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Logger.log("ConfirmRecreate selectedItem:" + selectedItem);

                        // A new dialog takes the place of any earlier one on owner.progressDialog
                        // before the thread starts, so later updates act on this one.
                        owner.progressDialog = new ProgressDialog(owner);
                        owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        owner.progressDialog.setMessage(owner.getString(R.string.loading) + "...");
                        owner.progressDialog.show();

                        RecreateEventsThread showThread =new RecreateEventsThread(owner, owner.uiHandler,selectedItem);
                        showThread.start();

                        break;
                }
            }
        }
