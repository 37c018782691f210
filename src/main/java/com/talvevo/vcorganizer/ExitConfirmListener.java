/*
 * Confirms the exit dialog. If the checkbox shown with the dialog is ticked, it turns off the
 * ask-exit setting, then saves the activity state and sends the task to the background rather than
 * finishing the activity.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.CheckBox;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final MainTabActivity activity;
    private final CheckBox checkBox;

    ExitConfirmListener(MainTabActivity activity, CheckBox checkBox) {
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try
        {
            if(checkBox.isChecked())
            {
                AppSettings.setAskExit(activity, false);
            }

            activity.saveState();
            activity.moveTaskToBack(true);

        } catch (Exception ex)
        {
            // Any failure in these steps is logged with its message, and the click handler still
            // returns normally.
            Logger.log("Ask Exit Error, confirm:" + ex.getMessage());
        }
    }
}
