/*
 * Runs the option picked in a choice dialog: 0 emails task.shareInfo, 1 opens group selection, and
 * 2 opens contact linking for the task. Any other index only closes the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class ContentTaskChoiceListener implements DialogInterface.OnClickListener{
    final ContentTask task;
    ContentTaskChoiceListener(ContentTask task){
        this.task = task;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try{
            if(which==0)
                AppUtils.sendEmail(task.getActivity(), (String[]) null, task.shareInfo);
            else if(which==1)
                task.startGroupSelect(2);
            else if(which==2)
                LinkUtils.startLinkContactsEdit(task.getActivity(), 4, task.taskId, 1, task.shareInfo);
            dialog.dismiss();
        }catch(Exception ex){
            // On failure the dialog still closes, and the toast is shown only when getActivity
            // returns non-null.
            Log.e("ContentTaskChoiceListener", "choice failed", ex);
            dialog.dismiss();
            if(task.getActivity()!=null)
                Toast.makeText(task.getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }
}
