/*
 * Runs taskpad UI work on the handler's thread, choosing what to do from the integer "action" in
 * each message's data bundle. Background threads send these codes: 0 and 1 show and store a check
 * state, 2 opens a saving dialog, 31 leaves search, 33 reloads the list and 4 refreshes. Codes 10
 * to 14 drive the reset progress dialog and the messages shown to the user. An exception in any
 * case is logged and the rest of that message is dropped.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class TaskpadHandler extends Handler {

	final VCTaskpad taskpad;

	TaskpadHandler(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void handleMessage(Message msg) {

		try {

			// A bundle with no "action" key reads as 0, so such a message runs the check-image
			// case.
			int action = msg.getData().getInt("action");
			switch (action) {
			case 0:
				// A checkState of 0 means completed, both for the tick shown here and for the
				// status stored in case 1; any other value means not started.
				if (taskpad.checkState == 0) {
					taskpad.checkImage.setBackgroundResource(R.drawable.tickcompleted132);
				} else {
					taskpad.checkImage.setBackgroundResource(R.drawable.ticknotstarted32);
				}
				break;

			case 1:
				ItemDetails itemDetails = new ItemDetails();
				itemDetails.category = 0;

				if (taskpad.checkState == 0) {
					taskpad.dataStore.updateTaskDetails(taskpad.lastCheckId, "olTaskComplete", itemDetails);
				} else {
					taskpad.dataStore.updateTaskDetails(taskpad.lastCheckId, "olTaskNotStarted", itemDetails);
				}

				taskpad.startLoadTask(false);
				break;

			case 2:
				taskpad.syncDialog = ProgressDialog.show(taskpad, "Saving..", "Please Wait", true, false);
				break;

			case 33:
				try {
					// A missing boolean reads as false, so only messages that set this flag
					// refresh the list name.
					if (msg.getData().getBoolean("UPDATE_TASKLIST")) {
						taskpad.displayListName();
					}
				} catch (Exception err) {
				}

				try {
					// The list matching the account name replaces the current selection only when
					// its row id is positive; the filter and the shown name are then updated to
					// match.
					if (msg.getData().getBoolean("default")) {
						SyncKey taskList = taskpad.dataStore.findTaskListByName(taskpad.accountName);
						if (taskList != null && taskList.version > 0) {
							taskpad.taskListRowId = taskList.version;
							taskpad.accountName = taskList.name;
							taskpad.taskListName = taskList.id;

							taskpad.categoryFilter = FilterStorage.updateListId(taskpad.categoryFilter,
									taskpad.taskListRowId);
							AppSettings.setCategoryFilter(taskpad.dataStore, "tasks",
									taskpad.categoryFilter);

							taskpad.displayListName();
						}
					}
				} catch (Exception err) {
					Logger.log("Get Load Default Error:" + err.getMessage());
				}

				// The query and the list fill run even when the default lookup fails.
				taskpad.executeSearchQuery();
				boolean rebuild = msg.getData().getBoolean("rebuild");
				taskpad.fillListData(rebuild);

				break;

			case 31:
				taskpad.exitSearch();
				break;

			case 4:
				taskpad.refreshData();
				if (taskpad.searchTextView != null) {
					taskpad.searchTextView.dismissDropDown();
				}
				break;

			case 10:
				taskpad.resetDialog.setMessage(msg.getData().getString("message"));
				taskpad.resetDialog.show();
				break;

			case 11:
				int total = msg.getData().getInt("total");

				int maxTotal = msg.getData().getInt("max");
				// The maximum is set before the progress, so the value is measured against the new
				// maximum; for example, total 30 with max 120 fills a quarter of the bar.
				taskpad.resetDialog.setMax(maxTotal);
				taskpad.resetDialog.setProgress(total);
				taskpad.resetDialog.setCancelable(true);
				// A new cancel listener is created on every progress update.
				taskpad.resetDialog.setOnCancelListener(new TaskpadProgressCancelListener(this));
				taskpad.resetDialog.show();
				break;

			case 12:
				try {
					if (msg.getData().getBoolean("CheckUI")) {
						taskpad.showGoogleUi();
					}
				} catch (Exception err) {
					Logger.log("CheckUI Error:" + err.getMessage());
				}

				taskpad.hideProgress();

				// The null check lets cases 12 and 14 finish even when no reset dialog exists.
				if (taskpad.resetDialog != null) {
					taskpad.resetDialog.dismiss();
				}
				break;

			case 13:
				taskpad.showMessage(msg.getData().getString("title"), msg.getData().getString("message"));
				break;

			case 14:
				taskpad.showMessage(taskpad.getString(R.string.warning), msg.getData().getString("message"));
				taskpad.hideProgress();

				if (taskpad.resetDialog != null) {
					taskpad.resetDialog.dismiss();
				}
				break;

			default:
				break;
			}

		} catch (Exception err) {
			Logger.log("Taskpad Handler Error:" + err.getMessage());
		}
	}
}
