/*
 * Turns messages from worker threads and timer tasks into contactpad UI work, on the looper of the
 * thread that constructs the handler. Each message carries an integer "action" in its data bundle.
 * handleMessage switches on that value to reload the list, drive the shared progress dialog, or
 * show search and import results; unknown actions are ignored. Any exception in a branch is caught
 * and logged, so one bad message does not stop later ones.
 */
package com.talvevo.vcorganizer;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ContactpadHandler extends Handler {
	final VCContactpad contactpad;

	ContactpadHandler(VCContactpad contactpad) {
		this.contactpad = contactpad;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// A bundle without "action" reads as 0, which matches no case.
			int action = msg.getData().getInt("action");
			switch (action) {
			// Sent by DropDownDismissTask; the list is reloaded and expanded before the dropdown
			// closes.
			case 4: // dismiss dropdown
				contactpad.reloadData();
				contactpad.expandAll();
				if (contactpad.searchInput != null) {
					contactpad.searchInput.dismissDropDown();
				}
				break;
			case 5: // Reload Viewing
				contactpad.reloadData();
				break;
			case 6: // Invalid Contacts Count
				// pendingCount is written by InvalidContactCountThread before it sends action 6.
				contactpad.confirmDeleteInvalid(contactpad.pendingCount);
				break;
			case 7: // Import Completed
				contactpad.reloadData();
				String deletedDescription = "";

				// The deleted count is appended only when the check_delete_when_import setting
				// parses as true; it defaults to "False".
				if (AppUtils.parseBoolean(contactpad.dbHelper.getSetting("check_delete_when_import", "contacts", "False"))) {
					deletedDescription = "\n" + contactpad.getString(R.string.import_contact_deleted) + contactpad.dbHelper.deletedCount;
				}

				// For example, with 3 created and 2 updated the body reads the created label
				// followed by 3, a newline, then the updated label followed by 2.
				contactpad.showMessage(contactpad.getString(R.string.import_completed), contactpad.getString(R.string.import_contact_created) + contactpad.dbHelper.createdCount + "\n" + contactpad.getString(R.string.import_contact_updated)
						+ contactpad.dbHelper.updatedCount + deletedDescription);
				break;
			case 9: // to hide Button layout
				if (contactpad.logButtonLayout != null) {
					contactpad.logButtonLayout.setVisibility(View.INVISIBLE);
				}
				break;
			case 10: // show progress
				contactpad.progressDialog.setMessage(msg.getData().getString("message"));
				contactpad.progressDialog.show();
				break;
			// Max is set before progress. Each update also re-arms cancelling and shows the dialog
			// again.
			case 11: // set progress
				int value = msg.getData().getInt("max");
				contactpad.progressDialog.setMax(value);
				value = msg.getData().getInt("total");
				contactpad.progressDialog.setProgress(value);
				contactpad.progressDialog.setCancelable(true);
				contactpad.progressDialog.setOnCancelListener(new ContactpadCancelListener(this));
				contactpad.progressDialog.show();
				break;
			case 12: // dismiss progress
				contactpad.progressDialog.dismiss();
				break;
			case 13: // show display message
				contactpad.showMessage(msg.getData().getString("title"), msg.getData().getString("message"));
				break;
			case 21:
				contactpad.focusList();
				break;
			case 31: // Show Search Progress
				contactpad.showSearchProgress();
				break;
			case 33: // Execute the search
				// Sent by RebuildNotifyThread after action 31; rebuild is false when the bundle
				// lacks it.
				contactpad.jumpToIndex(contactpad.searchKey);
				boolean rebuild = msg.getData().getBoolean("rebuild");
				contactpad.fillDataDirect(rebuild);
				break;
			}
		} catch (Exception e) {
			Logger.log("Handler Error:" + e.getMessage());
		}
	}
}
