/*
 * Turns progress messages from the contact move and sync threads into changes on the settings
 * screen's dialogs. Each message carries an int "action" in its data bundle that selects the
 * change. It uses the no-argument Handler constructor, so messages are handled on the looper of
 * the thread that created it.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class SyncProgressHandler extends Handler	{

	final SettingsSync sync;

	SyncProgressHandler(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void	handleMessage(Message msg) {
		try {
			// A missing "action" key reads as 0, which matches no case, so such messages are
			// ignored, as are any unknown codes.
			int action = msg.getData().getInt("action");
			switch (action) {
				case 31:
					// 31 opens a wait dialog and keeps it in syncHelper.
					sync.syncHelper = WaitDialog.show(sync, null, null, true);
					break;
				case 10:
					sync.progressDialog.setMessage(msg.getData().getString("message"));
					sync.progressDialog.show();
					break;
				case 11:
					// 11 sets the bar from "total" and "max"; total 40 with max 200 shows 40 of
					// 200, and the dialog becomes cancelable.
					int total = msg.getData().getInt("total");
					int max = msg.getData().getInt("max");
					sync.progressDialog.setMax(max);
					sync.progressDialog.setProgress(total);
					sync.progressDialog.setCancelable(true);
					sync.progressDialog.setOnCancelListener(new SettingsSyncProgressCancelListener(this));
					sync.progressDialog.show();
					break;
				case 12:
					// 12 closes the progress dialog; 13 shows a titled message.
					sync.progressDialog.dismiss();
					break;
				case 13:
					sync.showMessage(msg.getData().getString("title"), msg.getData().getString("message"));
					break;
			}
		}
		catch (Exception error)	{
			Logger.log("Handler Error:" + error.getMessage());
		}
	}
}
