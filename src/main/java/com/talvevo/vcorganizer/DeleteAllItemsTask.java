/*
 * Deletes the owner's selected task rows on a background thread. Then, on the UI thread, it
 * reloads the owner's data, refreshes the host screen and leaves multi-select.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class DeleteAllItemsTask extends AsyncTask<String, Void, String> {
	final TaskListAdapter owner;
	
	DeleteAllItemsTask(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	protected String doInBackground(String... params)
	{			
		try
		{
			owner.getSelectedRowIds();
		    AppUtils.deleteRows(owner.cursor, owner.rowIds, "tasks");
		}
		catch (Exception ex)
		{
			Logger.log("SetItemDeleteRows Error:" + ex.getMessage());
		}
		
		return null;
	}

	/**
	 * Runs even when the delete failed, because doInBackground only logs errors and returns null.
	 */
	protected void onPostExecute(String result) {
		owner.requery();
		owner.notifyDataSetChanged();
		
		if(owner.usesActivity)
		{
			MainTabActivity tabs = (MainTabActivity) owner.activity;
			tabs.refreshContent(-1, 3, true, "");				
			tabs.refreshHeader();
		}
		else
		{
			owner.taskPad.reloadList();
		}
		
		owner.exitMultiSelect(false);
	}
}
