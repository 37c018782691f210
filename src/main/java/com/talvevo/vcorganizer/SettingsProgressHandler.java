/*
 * Runs on the settings screen's looper and turns Bundle "action" codes from background workers
 * into UI work. The codes are: 1 resets everything, 10 shows a message in the progress dialog, 11
 * updates progress and makes the dialog cancelable, 12 dismisses it, 13 shows a titled message,
 * and 31 opens a wait dialog. Because messages run in the order they were sent, workers can queue
 * a status reset before a final message and be sure the reset is handled first.
 */
package com.talvevo.vcorganizer;

import android.os.Handler;
import android.os.Message;

class SettingsProgressHandler extends Handler {
    final VCSettings settings;

    SettingsProgressHandler(VCSettings settings2) {
        super();
        settings = settings2;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // A message without "action" reads 0, which matches no case and is ignored.
            int action = msg.getData().getInt("action");

            switch (action) {

                case 1:
                    settings.resetAll();
                    break;
                case 10:
                    settings.progressDialog.setMessage(msg.getData()
                            .getString("message"));
                    settings.progressDialog.show();
                    break;
                // "total" is the processed count and "max" the upper bound, e.g. total 40 with max
                // 200 shows 40 of 200.
                case 11: // Change progress.
                    int processed = msg.getData().getInt("total");
                    int max = msg.getData().getInt("max");
                    settings.progressDialog.setMax(max);
                    settings.progressDialog.setProgress(processed);
                    settings.progressDialog.setCancelable(true);
                    // A new cancel listener is attached on every progress update. Each one
                    // replaces the last and is handed this handler.
                    settings.progressDialog.setOnCancelListener(new SettingsProgressCancelListener(this));
                    settings.progressDialog.show();

                    break;
                case 12: // Dismiss progress
                    settings.progressDialog.dismiss();

                    break;
                case 13: // Full detail message
                    String title = msg.getData().getString("title");
                    String messg = msg.getData().getString("message");
                    settings.showMessage(title, messg);
                    break;
                case 31: // Wait dialog
                    // The returned wait dialog is stored on the settings screen. No case here
                    // closes it.
                    settings.settingsHelper = WaitDialog.show(settings,
                            null, null, true);
                    break;

            }

        } catch (Exception ex) {

            // Failures, such as a missing progress dialog, are logged and the message is dropped.
            Logger.log("Handler Error:" + ex.getMessage());
        }

    }
}
