/*
 * Handles diarypad UI work posted as messages carrying an integer "action": showing or dismissing
 * progress dialogs, reloading after the dropdown closes, and running searches. Unknown actions are
 * ignored and exceptions are logged.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DiarypadHandler extends Handler {
	final VCDiarypad diarypad;

	DiarypadHandler(VCDiarypad diarypad) {
		this.diarypad = diarypad;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			int action = msg.getData().getInt("action");
			switch (action) {
			case 2: // Show Saving Progress
				// Each show replaces progressDialog with a new indeterminate dialog that the user
				// cannot cancel; action 11 closes it through dismissProgress.
				diarypad.progressDialog = ProgressDialog.show(diarypad, "Saving", "Please Wait ...", true, false);
				break;

			case 4: // dismiss dropdown
				diarypad.reloadAll();
				if (diarypad.searchText != null) {
					diarypad.searchText.dismissDropDown();
				}
				break;
			case 10: // show progress
				diarypad.progressDialog = ProgressDialog.show(diarypad, "Refreshing", "Please Wait ...", true, false);
				break;
			case 11: // dismiss progress
				diarypad.dismissProgress();
				break;
			case 31: // Show Search Progress
				diarypad.showSearch();
				break;
			case 33: // Execute the search
				diarypad.executeDisplayQuery();
				// rebuild is false when the bundle lacks it.
				boolean rebuild = msg.getData().getBoolean("rebuild");
				diarypad.buildListView(rebuild);
				break;
			}
		} catch (Exception e) {
			Log.e("DiarypadHandler", "Error handling message", e);
		}
	}
}
