/*
 * Background task that marks the owner's selected rows completed or not, then, back on the UI
 * thread, reloads the adapter, refreshes the activity or taskpad view and leaves multi-select
 * mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class CheckSelectedTask extends AsyncTask<Boolean, String, String> 
{
	final TaskExpandableListAdapter		owner;

	CheckSelectedTask( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	protected String checkSelected(Boolean... params) 
	{
		boolean chk;
		
		try
		{
			// params[0] is the completed flag; a missing argument throws and is only logged, and
			// the refresh in onPostExecute still follows.
			chk = params[0];
			owner.collectSelectedRowIds();
			owner.cursor.setCompleted( owner.selectedRowIds, chk );
			if(AppUtils.eventsChanged)
				AppUtils.startUpdateWidgetsService(owner.context);
		}
		catch(Exception e){Logger.log("CheckSelectedTask Error:" + e.getMessage());}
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
    protected String doInBackground(Boolean... params) 
    {
        return checkSelected(params);
    }
}
