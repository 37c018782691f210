/*
 * Background task that deletes the owner's selected rows from the tasks table, then on the UI
 * thread reloads data, refreshes the views and leaves multi-select mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class DeleteItemsTask extends AsyncTask<String, String, String> 
{
	final TaskExpandableListAdapter		owner;

	DeleteItemsTask( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	protected String deleteItems(String... params) 
	{
		try
		{
			owner.collectSelectedRowIds();
        	// A failure is only logged; deleteItems still returns, so the UI refresh runs anyway.
        	AppUtils.deleteRows(owner.cursor, owner.selectedRowIds, "tasks");
		}catch(Exception e){Logger.log("SetItemDeleteRows Error:" + e.getMessage());}
		return null;
	}

	protected void refreshAfterTask( final String param )
	{
		owner.reloadData();
		owner.notifyDataSetChanged();
		if(owner.usesActivity)
		{
			MainTabActivity mta = ((MainTabActivity)owner.activity);
			// Passes -1 in place of currentRowId, whose row may be among those just deleted.
			mta.showItemDetails(-1, 3, true, "");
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
        return deleteItems(params);
    }
}
