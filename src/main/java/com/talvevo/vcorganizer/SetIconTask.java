/*
 * Background task that sets one icon on every selected row of the tasks table, then on the UI
 * thread reloads the adapter, refreshes the views and leaves multi-select mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class SetIconTask extends AsyncTask<String, String, String> 
{
	final TaskExpandableListAdapter		owner;

	SetIconTask( final TaskExpandableListAdapter owner )
	{
		this.owner = owner;
	}

	protected String setIcon(String... params) 
	{
		String _icon;
		try
		{
			// params[0] is the icon value; an exception on any row is logged and stops the loop,
			// leaving the earlier rows already changed.
			_icon = params[0];
			owner.collectSelectedRowIds();
			for(int i=0;i < owner.selectedRowIds.size(); i++)
				owner.cursor.setItemIcon( "tasks", owner.selectedRowIds.get(i), _icon );
		}
		catch(Exception e){Logger.log("SetIconTask Error:" + e.getMessage());}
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
        return setIcon(params);
    }
}
