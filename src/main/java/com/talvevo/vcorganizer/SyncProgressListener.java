/*
 * On the positive button, opens a horizontal progress dialog on the owner and starts a
 * RefreshEventsThread with the owner and its uiHandler; any other button does nothing.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class SyncProgressListener implements DialogInterface.OnClickListener {
            final SettingsSyncEvent owner;
            SyncProgressListener(SettingsSyncEvent settingsSyncEvent){
                owner = settingsSyncEvent;
            }
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Stored on the owner before the thread starts, so later handler messages
                        // find a dialog to update or dismiss.
                        owner.progressDialog = new ProgressDialog(owner);
                        owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        owner.progressDialog.setMessage(owner.getString(R.string.loading) + "...");
                        owner.progressDialog.show();

                        RefreshEventsThread showThread =new RefreshEventsThread(owner,owner.uiHandler);
                        showThread.start();

                        break;
                }
            }
        }
