/*
 * Processes the contacts fragment's requests on the thread whose looper this handler was created
 * on, choosing the work from the integer "action" in each message's bundle. FillDataThread posts
 * 31 and then 33, and the search timer posts 40. Action 0 refreshes the sync icon and action 1
 * writes the task status, both chosen by pendingCount. Any exception is logged and the message is
 * dropped.
 */
package com.talvevo.vcorganizer;

import android.os.Handler;
import android.os.Message;

class ContactsMessageHandler extends Handler {

	final TitlesFragmentContacts contacts;

	ContactsMessageHandler(TitlesFragmentContacts contacts) {
		super();
		this.contacts = contacts;
	}

	@Override
	public void handleMessage(Message aMsg) {
		try {
			int action = aMsg.getData().getInt("action");

			switch (action) {
			// fill data
			case 33: {
				// The display query is rebuilt only for item type 4; other types go straight to
				// fillDataDirect.
				if (contacts.currentItemType == 4)
					ContactViewBuilder.executeDisplayQuery(contacts.database,
							contacts.sortDirection == 2, contacts.sortBy, contacts.filter, contacts.searchText,
							contacts.indexLetters, AppSettings
									.isFlagFilterOn(contacts.database), AppSettings
									.isFavoriteFilterOn(contacts.database));
				Logger.log("fillDataThread ExecuteDisplayQuery PROGRESS_FILLDATA");
				boolean rebuildData = aMsg.getData().getBoolean("rebuild");

				// The rebuild flag set by FillDataThread is passed through, and the progress
				// indicator is hidden after filling.
				contacts.fillDataDirect(rebuildData);
				((MainTabActivity) contacts.getActivity()).showProgress(false);
				break;
			}
			// start hourglass
			case 31: {
				Logger.log("fillDataThread ExecuteDisplayQuery PROGRESS_START_HOURGLASS");
				break;
			}
			// update the task state image
			case 0: {
				// A pendingCount of 0 shows the completed icon; any other count shows the
				// not-started icon.
				if (contacts.pendingCount == 0)
					contacts.searchIcon.setBackgroundResource(R.drawable.tickcompleted132);
				else
					contacts.searchIcon.setBackgroundResource(R.drawable.ticknotstarted32);
				break;
			}
			// update the task state
			case 1: {
				// Saves the status for lastUpdateTime with category 0, then re-queries without a
				// rebuild and reports lastUpdateTime to the activity's sync info.
				ItemDetails item = new ItemDetails();
				item.category = 0;
				if (contacts.pendingCount == 0)
					contacts.database.setTaskStatus(contacts.lastUpdateTime,
							"olTaskComplete", item);
				else
					contacts.database.setTaskStatus(contacts.lastUpdateTime,
							"olTaskNotStarted", item);

				contacts.startQuery(false);

				((MainTabActivity) contacts.getActivity()).updateSyncInfo(
						contacts.lastUpdateTime, 3);
				break;
			}
			// search finished
			case 40: {
				contacts.executeSearch();
				break;
			}
			default: {
				break;
			}
			}
		} catch (Exception e) {
			Logger.log("handleMessage Error:" + e.getMessage());
		}
	}
}
