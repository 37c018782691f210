/*
 * Background task that updates the categories of the owner's selected tasks, then on the UI thread
 * reloads the adapter, refreshes the activity or taskpad and leaves multi-select mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class SetItemCategoriesTask extends AsyncTask<String, String, String> 
{
	final TaskExpandableListAdapter		owner;

	SetItemCategoriesTask( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	protected String setItemCategories(String... params) 
	{
		String newCategories;
		boolean addcat;
		
		try
		{
			// params[0] holds the categories and params[1] a boolean string passed as the add
			// flag; the rows are the owner's selectedRowIds as filled before this task runs.
			newCategories = params[0];
			addcat = AppUtils.parseBoolean(params[1]);
			AppUtils.updateItemsCategories(owner.cursor, owner.selectedRowIds, "tasks", newCategories, addcat);
		}catch(Exception e){Logger.log("SetItemCategoriesTask Error:" + e.getMessage());}
		return null;
	}

	protected void refreshAfterTask( final String param )
	{
		owner.reloadData();
		owner.notifyDataSetChanged();
		if(owner.usesActivity)
		{
			MainTabActivity mta = ((MainTabActivity)owner.activity);
			mta.showItemDetails(owner.currentRowId, 3, true, "");
			mta.refreshViews();				
		}
		else
			owner.taskpad.refreshList();
		owner.exitMultiSelect(false);
	}

	@Override
	protected void onPostExecute(String param) 
	{
		refreshAfterTask(param);
	}
	
    @Override
    protected String doInBackground(String... params) 
    {
        return setItemCategories(params);
    }
}
