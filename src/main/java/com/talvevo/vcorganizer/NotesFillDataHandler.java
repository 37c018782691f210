/*
 * Carries out the steps posted by the fill thread and the popup timer on this handler's thread.
 * The step is chosen by the integer "action" in the message bundle: 31 shows the hourglass, 33
 * refills the list with the "rebuild" flag, 12 hides the hourglass and 40 starts a search. Actions
 * 0 and 1 act on savedListPosition. Any exception is logged and dropped.
 */
package com.talvevo.vcorganizer;

import android.os.Handler;
import android.os.Message;

/** Anonymous progress handler for the fill data thread. */
class NotesFillDataHandler extends Handler {

	final TitlesFragmentNotes fragment;

	NotesFillDataHandler(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			int action = msg.getData().getInt("action");
			switch (action) {
			case 0:
				if (fragment.savedListPosition == 0)
					fragment.settingsIcon.setBackgroundResource(R.drawable.tickcompleted132);
				else
					fragment.settingsIcon.setBackgroundResource(R.drawable.ticknotstarted32);
				break;

			case 1:
				ItemDetails newId = new ItemDetails();
				newId.category = 0;

				// A savedListPosition of 0 writes olTaskComplete to the item lastUpdate, and any
				// other value writes olTaskNotStarted, with category 0 in the details. The list is
				// then reloaded and that item's detail is shown.
				if (fragment.savedListPosition == 0)
					fragment.noteDb.updateItemDetails(fragment.lastUpdate, "olTaskComplete", newId);
				else
					fragment.noteDb.updateItemDetails(fragment.lastUpdate, "olTaskNotStarted", newId);

				fragment.startLoadThread(false);
				((MainTabActivity) fragment.getActivity()).showItemDetail(fragment.lastUpdate, 3);
				break;

			case 33:
				// The display query is re-executed only when the current item type is 1, before
				// fillData runs.
				if (fragment.currentItemType == 1)
					NoteListRenderer.executeDisplayQuery(fragment.noteDb, fragment.sortBy, fragment.searchText, fragment.categoryFilter);

				Logger.log("fillDataThread TitleFragmentsNotes ExecuteDisplayQuery PROGRESS_FILLDATA");
				boolean reset = msg.getData().getBoolean("rebuild");
				fragment.fillData(reset);
				((MainTabActivity) fragment.getActivity()).showHourglass(false);
				break;

			case 12:
				Logger.log("fillDataThread NoteTitle PROGRESS_COMPLETE");
				((MainTabActivity) fragment.getActivity()).showHourglass(false);
				break;
			case 31:
				Logger.log("fillDataThread NoteTitle PROGRESS_START_HOURGLASS");
				((MainTabActivity) fragment.getActivity()).showHourglass(true);
				break;
			case 40:
				fragment.runSearch();
				return;
			}
		} catch (Exception e) {
			Logger.log("handleMessage Error:" + e.getMessage());
		}
	}
}
