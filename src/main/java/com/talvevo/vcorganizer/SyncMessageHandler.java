/*
 * Turns sync messages into sync screen updates. It drives the progress and search dialogs, starts
 * a sync, and writes outcomes into the owner's sync record and database. During a licensed auto
 * sync, it first checks every message for a true "FAIL" extra; if found, it stores a failed record
 * and moves to the next auto sync. Codes 101 to 105 cover connection state, logged write and read
 * bytes, and toasts; any other code uses its "action" extra as a progress step. Completed, failed
 * and aborted syncs set the sync thread state to 0, then either continue the auto sync or release
 * locks.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;

class SyncMessageHandler extends Handler {

    final NoteSync owner;

    SyncMessageHandler(NoteSync owner) {
        this.owner = owner;
    }

    /**
     * The FAIL check runs before the switch and does not return, so the same message is still
     * handled by its code below; exceptions in the check are swallowed.
     */
    public void handleMessage(Message msg) {
        try {
            if (AppUtils.autoSyncLicensed) {
                if (owner.autoSync) {
                    if (AppUtils.parseBoolean(msg.getData().getString("FAIL"))) {
                        owner.syncRecord.status = "F";
                        owner.syncRecord.message = msg.getData().getString("message");
                        owner.syncRecord.end = AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
                        owner.syncRecord.flag = 1;
                        owner.database.updateSyncRecord(owner.syncRecord);
                        owner.autoSync();
                    }
                }
            }
        } catch (Exception e) {

        }
        switch (msg.what) {
            case 101: // connection state change
                // arg1 is the new connection state: 3 relabels the button and starts the sync, 2
                // only logs, and other states are ignored.
                switch (msg.arg1) {
                    case 3: // connected
                        owner.syncOkButton.setText(R.string.start);
                        owner.startSync();
                        break;
                    case 2: // connecting
                        Logger.log("Bluetooth Connecting...");
                        break;
                }
                break;
            case 103:
                // obj holds the whole written buffer, which is decoded with the platform default
                // charset for the log.
                byte[] writeBuf = (byte[]) msg.obj;
                String writeMessage = new String(writeBuf);
                Logger.log("Me Write:  " + writeMessage);
                break;
            case 102:
                byte[] readBuf = (byte[]) msg.obj;
                // Only the first arg1 bytes of the read buffer are valid, so arg1 acts as the byte
                // count; for example, arg1 of 5 logs the first five bytes.
                String readMessage = new String(readBuf, 0, msg.arg1);
                Logger.log("Me Read:  " + readMessage);
                break;
            case 104:
                break;
            case 105:
                owner.syncOkButton.setText(R.string.start);
                Toast.makeText(owner.getApplicationContext(), msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
                break;
            default:
                // progress messages carry their kind in the "action" extra
                int msg4progress = msg.getData().getInt("action");
                switch (msg4progress) {
                    case 10: // progress title
                        owner.progressDialog.setMessage(msg.getData().getString("message"));
                        break;
                    case 2: // sync completed
                        owner.progressDialog.dismiss();
                        owner.syncThread.setSyncState(0);
                        owner.saveSettings();
                        owner.showSyncSummary();
                        // Only a licensed build records the outcome; the end time is the current
                        // time formatted to seconds.
                        if (AppUtils.autoSyncLicensed) {
                            owner.syncRecord.status = "S";
                            owner.syncRecord.message = "";
                            owner.syncRecord.end = AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
                            owner.syncRecord.flag = 1;
                            owner.database.updateSyncRecord(owner.syncRecord);
                        }
                        // Hides the message rows, account info and overwrite layout; the abort
                        // case hides the same set.
                        owner.syncMessage1View.setVisibility(View.GONE);
                        owner.syncMessage2View.setVisibility(View.GONE);
                        owner.syncMessage3View.setVisibility(View.GONE);
                        owner.syncMessage4View.setVisibility(View.GONE);
                        owner.syncMessageUsbView.setVisibility(View.GONE);
                        owner.accountInfoView.setVisibility(View.GONE);
                        owner.overwriteLayout.setVisibility(View.GONE);
                        try {
                            // For manual syncs only, a licensed build calls setMainIdFlag (logged
                            // as starting the auto sync service) and a success alert is shown;
                            // errors are logged and do not stop this case.
                            if (!owner.autoSync) {
                                Logger.log("COMM.AutoSyncLicensed:" + AppUtils.autoSyncLicensed);
                                if (AppUtils.autoSyncLicensed) {
                                    Logger.log("Start AutoSyncService after successfully sync.");
                                    AppUtils.setMainIdFlag(owner, owner.database);
                                }
                                owner.showAlert(owner.getString(R.string.synchronization), owner.getString(R.string.commpleted_successfully));
                            }
                        } catch (Exception e) {
                            Logger.log("Start AutoSyncService from Main Error:" + e.getMessage());
                        }
                        // A manual sync releases locks here, while an auto sync hands off to the
                        // next autoSync run.
                        if (!owner.autoSync)
                            owner.releaseLocks();
                        else
                            owner.autoSync();

                        break;
                    case 16: // progress with message
                        String progressMessage = msg.getData().getString("message");
                        owner.progressDialog.setMessage(progressMessage);
                        // "total" is the current count and "max" the upper bound; a max of 0 or
                        // less is raised to 1, so total 0 with max 0 shows as 0 of 1.
                        int progressCount = msg.getData().getInt("total");
                        int progressMax = msg.getData().getInt("max");
                        if (progressMax <= 0) progressMax = 1;
                        owner.progressDialog.setMax(progressMax);
                        owner.progressDialog.setProgress(progressCount);
                        // Each update makes the dialog cancelable again and installs a new
                        // listener; cancelling only sets owner.aborted and does not stop the sync
                        // directly.
                        owner.progressDialog.setCancelable(true);
                        owner.progressDialog.setOnCancelListener(new HandlerCancelListener(this));
                        // The dialog is shown only while the activity is not finishing, because
                        // showing a dialog on a finishing activity can fail.
                        if (!owner.isFinishing()) {
                            owner.progressDialog.show();
                        }
                        break;
                    case 11: // progress without message
                        // Same as case 16 but keeps the dialog's current message; the variables
                        // declared in case 16 are reused because all cases of a switch share one
                        // scope.
                        progressCount = msg.getData().getInt("total");
                        progressMax = msg.getData().getInt("max");
                        if (progressMax <= 0) progressMax = 1;
                        owner.progressDialog.setMax(progressMax);
                        owner.progressDialog.setProgress(progressCount);
                        owner.progressDialog.setCancelable(true);
                        owner.progressDialog.setOnCancelListener(new NoteSyncProgressCancelListener(this));
                        if (!owner.isFinishing()) {
                            owner.progressDialog.show();
                        }
                        break;
                    case 4: // sync error
                        // On error, the record stores the "message" extra as its failure text, the
                        // same text is shown in an Error alert, and then auto sync continues or
                        // locks are released.
                        owner.progressDialog.dismiss();
                        owner.syncThread.setSyncState(0);
                        if (AppUtils.autoSyncLicensed) {
                            owner.syncRecord.status = "F";
                            owner.syncRecord.message = msg.getData().getString("message");
                            owner.syncRecord.end = AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
                            owner.syncRecord.flag = 1;
                            owner.database.updateSyncRecord(owner.syncRecord);
                        }
                        owner.showAlert("Error", msg.getData().getString("message"));
                        if (owner.autoSync)
                            owner.autoSync();
                        else
                            owner.releaseLocks();
                        break;
                    case 5: // searching
                        // At the start of a search, an indeterminate wait dialog is created as
                        // non-cancelable and then made cancelable, with a listener that sets
                        // aborted.
                        owner.waitDialog = ProgressDialog.show(owner, owner.getString(R.string.searching) + " SyncCenter", owner.getString(R.string.please_wait), true, false);
                        owner.waitDialog.setCancelable(true);
                        owner.waitDialog.setOnCancelListener(new SearchCancelListener(this));
                        break;
                    case 6: // search done
                        Logger.log("handler PROGRESS_SEARCH_DONE");
                        // Dismisses the wait dialog created in case 5, then calls selectAddress.
                        owner.waitDialog.dismiss();
                        owner.selectAddress();
                        break;
                    case 8: // search error
                        Logger.log("handler PROGRESS_SEARCH_ERROR");
                        owner.waitDialog.dismiss();
                        // A search error logs the record; a licensed build stores it with
                        // saveHostRecord rather than updateSyncRecord and leaves its message
                        // unchanged.
                        owner.syncRecord.logDetails();
                        if (AppUtils.autoSyncLicensed) {
                            owner.syncRecord.status = "F";
                            owner.syncRecord.end = AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
                            owner.syncRecord.flag = 1;
                            owner.database.saveHostRecord(owner.syncRecord);
                        }
                        // After a failed search, an auto sync moves on, while a manual sync still
                        // goes to selectAddress.
                        if (owner.autoSync)
                            owner.autoSync();
                        else
                            owner.selectAddress();
                        break;
                    case 7: // sync aborted
                        // Abort follows the success steps: settings are saved, the summary is
                        // shown, the record is marked "A" with an empty message, an abort alert
                        // appears, and the same views are hidden.
                        owner.progressDialog.dismiss();
                        owner.syncThread.setSyncState(0);
                        owner.saveSettings();
                        owner.showSyncSummary();
                        if (AppUtils.autoSyncLicensed) {
                            owner.syncRecord.end = AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());
                            owner.syncRecord.status = "A";
                            owner.syncRecord.message = "";
                            owner.database.updateSyncRecord(owner.syncRecord);
                            owner.syncRecord.flag = 1;
                        }
                        owner.showAlert(owner.getString(R.string.synchronization), owner.getString(R.string.sync_abort));
                        owner.syncMessage1View.setVisibility(View.GONE);
                        owner.syncMessage2View.setVisibility(View.GONE);
                        owner.syncMessage3View.setVisibility(View.GONE);
                        owner.syncMessage4View.setVisibility(View.GONE);
                        owner.syncMessageUsbView.setVisibility(View.GONE);
                        owner.accountInfoView.setVisibility(View.GONE);
                        owner.overwriteLayout.setVisibility(View.GONE);
                        if (owner.autoSync)
                            owner.autoSync();
                        else
                            owner.releaseLocks();
                        break;
                    case 1000: // start USB sync
                        try {
                            // usbOnly is set before startSync is called; any exception from
                            // starting is logged and otherwise ignored.
                            owner.usbOnly = true;
                            owner.startSync();
                        } catch (Exception e) {
                            Logger.log("Start USB Thread Error:" + e.getMessage());
                        }
                        break;
                }
                break;
        }
    }

}
