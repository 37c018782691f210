/*
 * Writes category changes for the owner's rowIds in the background. Then it reloads the owner and
 * the host on the UI thread and leaves multi-select.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class SetCategoriesTask extends AsyncTask<String, Void, String>{
	
	final TaskListAdapter owner;
	SetCategoriesTask(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	protected String doInBackground(String... parameters)
	{
		try{	
			// Expects two parameters: the category text, and a boolean string read by
			// AppUtils.parseBoolean. rowIds must already be filled, because this task does not
			// gather the selection itself.
			String categories = parameters[0];
			boolean removecategories = AppUtils.parseBoolean(parameters[1]);
			
			AppUtils.updateItemsCategories(owner.cursor, owner.rowIds, "tasks", categories, removecategories);
			
		}
		catch(Exception ex)
		{
			Logger.log("SetItemCategoriesTask Error:" + ex.getMessage());
		}
		return null;
	}

	protected void onPostExecute(String result) {
		
		owner.requery();
		owner.notifyDataSetChanged();
		
		if(owner.usesActivity)
		{
			MainTabActivity tabs = (MainTabActivity) owner.activity;
			tabs.refreshContent(owner.currentRowId, 3, true, "");				
			tabs.refreshHeader();
		}
		else
		{
			owner.taskPad.reloadList();
		}
		
		owner.exitMultiSelect(false);
	}
}
