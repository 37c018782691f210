/*
 * Confirmation handler that, on the positive button, deletes the contact row the activity shows,
 * returns RESULT_OK with an empty extras bundle and closes the activity; other buttons are
 * ignored.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class ConfirmResultListener
implements DialogInterface.OnClickListener
{
    final VCContactdetail activity;

    ConfirmResultListener(VCContactdetail activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch(which){
            case DialogInterface.BUTTON_POSITIVE:
                // Marked before the delete and finish, so the flag is already set when the
                // activity closes.
                activity.isModified = true;
                ItemDetails item = new ItemDetails();
                activity.database.deleteRecord("contacts", activity.rowId, false, item);
                Bundle bundle = new Bundle();
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                activity.setResult(Activity.RESULT_OK, mIntent);
                activity.finish();
                break;
        }
    }
}
