/*
 * Deletes the adapter's selected contacts in the background. Then, on the UI thread, it reloads
 * the list, refreshes the host screen and leaves multi-select mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class ContactDeleteRowsTask extends AsyncTask<String, String, String> {
	final ContactExpandableAdapter adapter;

	ContactDeleteRowsTask(ContactExpandableAdapter host){
		adapter=host;
	}
	protected String deleteRows(String ... deleteParams) {
	    try {		
			// Selected ids are gathered into adapter.rowIds first, since deleteRows works from
			// that list.
			adapter.collectSelectedIds();
			AppUtils.deleteRows(adapter.cursor, adapter.rowIds,
					"contacts");
      } catch (Exception e) {
    	  Logger.log("SetItemDeleteRows Error:" + e.getMessage());
      }
	    
	    return null;
	}

	protected void onRowsDeleted(String result) {
		// Runs even if the delete threw, since deleteRows only logs errors.
		adapter.reload();
		adapter.notifyDataSetChanged();
		if (adapter.hostIsTab) {
			MainTabActivity tabAct = (MainTabActivity) adapter.activity;
			// Passes -1 as the item id, where the favorite and category tasks pass selectedId.
			tabAct.refreshItem(-1, 4, true, "");
			tabAct.refreshTabs();
		} else
			adapter.contactPad.refreshList();
		adapter.exitMultiSelect(false);
	}
	

	@Override
	protected String doInBackground(String... deleteParams) {
		return deleteRows(deleteParams);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onRowsDeleted(result);
	}
}
