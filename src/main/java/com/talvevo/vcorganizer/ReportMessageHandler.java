/*
 * Applies messages from a report worker to the owning ReportShow's progress dialog on the
 * handler's thread. Each message's data bundle carries an integer "action" that picks a case, and
 * the other keys supply text, counts or a title.
 */
package com.talvevo.vcorganizer;

import android.os.Handler;
import android.os.Message;

class ReportMessageHandler extends Handler 
{
	final ReportShow owner;
	
	ReportMessageHandler(ReportShow parent)
	{
		super();
		owner = parent;
	}

@Override
public void handleMessage(Message msg)
{
	// Any exception is logged and swallowed, so one bad message cannot break the handler; action
	// values not listed are ignored.
	try
	{
		switch(msg.getData().getInt("action"))
		{
		case 10:
			owner.progressDialog.setMessage(msg.getData().getString("message"));
			owner.progressDialog.show();
			break;
		case 11:
			int total = msg.getData().getInt("total");
			int max = msg.getData().getInt("max");
			owner.progressDialog.setMax(max);
			owner.progressDialog.setProgress(total);
			// The dialog becomes cancelable only once progress counts arrive.
			owner.progressDialog.setCancelable(true);
		    owner.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		    owner.progressDialog.show();
			break;
		case 12:
			// The report is refreshed before the dialog is dismissed.
			owner.refreshReport();
			owner.progressDialog.dismiss();
			break;
		case 13:
			AppUtils.showMessageDialog(owner, msg.getData().getString("title"), msg.getData().getString("message"));
			break;
		}
	} catch(Exception ex)
	{
		Logger.log("Handler Error:" + ex.getMessage());
	}
}

}
