/*
 * Runs on the handler's thread the step that a background thread asks for through the int "action"
 * in the message's Bundle. Action 2 shows a saving dialog that cannot be cancelled, 3 runs the
 * detail's save task, and 15 dismisses that dialog and then reloads friends and attachments.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ContactdetailMessageHandler extends Handler {
	final VCContactdetail detail;

	ContactdetailMessageHandler(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	/**
	 * Handle the message from the background thread
	 * @param msg The message from thread
	 */
	public void handleMessage(Message msg){
		try {
			int action = msg.getData().getInt("action");
			// A message with no action reads as 0, and it matches no case, as does any unknown
			// value.
			switch (action) {
				case 2:
					detail.progressDialog = ProgressDialog.show(detail, detail.getString(R.string.saving),
							detail.getString(R.string.please_wait),
							true, false);
					break;
				case 3:
					detail.handleSaveTask();
					break;
				case 15:
					// The dismissal has its own guard, so a missing dialog does not stop the
					// refresh that follows.
					try {
						detail.progressDialog.dismiss();
					}
					catch(Exception dlgEx){
						// do nothing
					}
					detail.refreshFriends(true);
					detail.showAttachList();
					break;
			}
		}
		catch(Exception exc){
			Log.e("ContactdetailMessageHandler", "Failed to handle message", exc);
		}
	}
}
