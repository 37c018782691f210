/*
 * Marks or unmarks the selected contacts as favorites in the background. Then it reloads the list,
 * refreshes the host and leaves multi-select mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class SetFavoriteTask extends AsyncTask<String, String, String> {
	final ContactExpandableAdapter adapter;

	SetFavoriteTask(ContactExpandableAdapter host){
		adapter=host;
	}

	protected String updateFavorite(String... favParams) {
	    try {
			// favParams[0] is the favorite flag as text; true sets the favorite and false clears
			// it.
			boolean selFav = AppUtils.parseBoolean(favParams[0]);
			adapter.collectSelectedIds();			
			// Rows are updated one at a time; if one throws, the loop stops and the earlier rows
			// keep their new state.
			for (int i = 0; i < adapter.rowIds.size(); i++) {
				adapter.cursor.setFavorite("contacts",
						adapter.rowIds.get(i), selFav);
			}
	    } catch (Exception e) {
      	  Logger.log("SetFavTask Error:" + e.getMessage());
        }
	    return null;
	}

	protected void onFavoriteUpdated(String result) {
		adapter.reload();
		adapter.notifyDataSetChanged();
		// The tab host refreshes the item at selectedId; the phone host refreshes its whole list.
		if (adapter.hostIsTab) {
			MainTabActivity tabAct = (MainTabActivity) adapter.activity;
			tabAct.refreshItem(adapter.selectedId, 4, true, "");
			tabAct.refreshTabs();
		} else
			adapter.contactPad.refreshList();
		adapter.exitMultiSelect(false);
	}
	
	@Override
	protected String doInBackground(String... params) {
		return updateFavorite(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onFavoriteUpdated(result);
	}
	

}
