/*
 * Turns action codes from a message's data bundle into UI changes on the owner: 10 shows a
 * message, 11 updates the progress, 12 dismisses the progress dialog, 13 shows an alert and 31
 * opens a wait dialog.
 */
package com.talvevo.vcorganizer;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {
        final SettingsSyncEvent owner;
        
        ProgressHandler(SettingsSyncEvent settingsSyncEvent){
          owner = settingsSyncEvent;
        }
        
        public void handleMessage(Message msg) {
            try {
                // A bundle without "action" reads as 0, which matches no case, so the message is
                // ignored.
                int action = msg.getData().getInt("action");
                switch (action) {
                    case 10:
                        owner.progressDialog.setMessage(msg.getData().getString("message"));
                        owner.progressDialog.show();
                        break;
                    case 11:
                        int total = msg.getData().getInt("total");
                        int max = msg.getData().getInt("max");
                        // Max is set before progress, so the bar is measured against the new
                        // maximum; total 30 with max 120 shows a quarter full.
                        owner.progressDialog.setMax(max);
                        owner.progressDialog.setProgress(total);
                        // Each progress update makes the dialog cancelable again and sets a new
                        // cancel listener.
                        owner.progressDialog.setCancelable(true);
                        owner.progressDialog.setOnCancelListener(new SettingsSyncEventProgressCancelListener(this));
                        owner.progressDialog.show();
                        break;
                    case 12:
                            // Cases 10, 11 and 12 need owner.progressDialog to exist already; a
                            // null dialog throws, and the error is only logged.
                            owner.progressDialog.dismiss();
                        break;
                    case 13:
                        owner.showAlert(msg.getData().getString("title"),
                            msg.getData().getString("message"));
                        break;
                    case 31:
                        owner.syncHelper = WaitDialog.show(owner, null, null, true);
                        break;
                }
                  
            } catch (Exception e) {
                Logger.log("Handler Error:" + e.getMessage());
           
            }
        }
    }
