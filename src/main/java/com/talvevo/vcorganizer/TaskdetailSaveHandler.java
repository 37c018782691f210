/*
 * Runs the save steps that the save threads post, keyed by action code, on this handler's looper
 * thread. Code 2 shows a non-cancelable progress dialog, 3 performs the save, and 15 closes the
 * dialog and reloads the attachments.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class TaskdetailSaveHandler extends Handler
{
	final VCTaskdetail task;
	TaskdetailSaveHandler(VCTaskdetail task)
	{
		this.task=task;
	}
	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			int action = msg.getData().getInt("action");
			switch (action)
			{
				case 2:
					task.progressDialog= ProgressDialog.show(task, task.getString(R.string.saving)+" ...", task.getString(R.string.please_wait),true,false);
                break;
				case 3:
					task.performSave();
                break;
				case 15:
					// Dismiss can throw, for example if no dialog was shown, so its error is
					// swallowed and the refresh still runs.
					try
					{
						task.progressDialog.dismiss();
					}
					catch (Exception e1){}
					VCTaskdetail.callRefreshAttachmentList(task, true);
					task.showAttachmentListView();
				break;
			}
		}
		catch (Exception e){}
	}
}
