/*
 * Writes a category string to the contacts in adapter.rowIds in the background. Then, on the UI
 * thread, it reloads and refreshes the list and leaves multi-select mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class ContactSetCategoriesTask extends AsyncTask<String, String, String> {
	final ContactExpandableAdapter adapter;

	ContactSetCategoriesTask(ContactExpandableAdapter host){
		adapter=host;
	}

	/**
	 * params[0] is the category string and params[1] is the replace flag as text for
	 * AppUtils.parseBoolean. rowIds is not collected here, so the caller must fill it first.
	 */
	protected String saveCategories(String ... params) {
	    try {		
			String selCats = params[0];
			boolean isReplace = AppUtils.parseBoolean(params[1]);
			AppUtils.updateItemsCategories(adapter.cursor,
					adapter.rowIds, "contacts", selCats,
					isReplace);
	    } catch (Exception e) {
      	  Logger.log("SetItemCategoriesTask Error:" + e.getMessage());
        }
	    return null;
	}

	protected void onCategoriesSaved(String result) {
		// Runs even if saving threw, because errors are only logged.
		adapter.reload();
		adapter.notifyDataSetChanged();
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
		return saveCategories(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onCategoriesSaved(result);
	}
	
	
}
