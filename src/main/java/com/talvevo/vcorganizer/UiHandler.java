/*
 * Reads an int action from each message's data bundle and runs the matching step on the category
 * screen; any other value, including 0 from a missing key, does nothing.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/**
 * Runs SaveThread's steps on the UI thread: action 1 shows the progress dialog, action 2 saves.
 */
class UiHandler extends Handler {
    final VCCategory category;

    UiHandler(VCCategory category) {
        this.category = category;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.getData().getInt("action")) {
            case 1:
                // The indeterminate dialog cannot be cancelled and is kept in the screen's
                // progressDialog field.
                category.progressDialog = ProgressDialog.show(category, "", category.getString(R.string.please_wait), true, false);
                break;
            case 2:
                category.saveCategory();
                break;
            }
        } catch (Exception ex) {
            Logger.log("Category Handler Error:" + ex.getMessage());
        }
    }
}
