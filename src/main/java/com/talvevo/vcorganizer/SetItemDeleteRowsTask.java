/*
 * Deletes the selected contacts in the background. It then requeries the adapter, reloads the tab
 * or the contact pad, and exits multi-select.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class SetItemDeleteRowsTask extends AsyncTask
{

     final ContactListAdapter host;

     SetItemDeleteRowsTask(ContactListAdapter contactlistadapter)
     {
        host = contactlistadapter;
        
    }

    protected String deleteItemRows(String filenames[])
    {
        try
        {
        	
        	// The params are ignored; the rows to delete come from the freshly loaded selection.
        	host.loadSelectedIds();
        	
        	{
        		AppUtils.deleteRows(host.cursor, host.selectedRowIds, "contacts");
        	}
        }
        catch(Exception exception)
        {
            Logger.log("SetItemDeleteRows Error:" + exception.getMessage());
        }
        return null;
    }

    protected void afterDeleteItemRows(String s)
    {
        host.requeryCursor();
        host.notifyDataSetChanged();
        if (host.inActivity)
    	{
    		MainTabActivity ma =  ((MainTabActivity)host.activity);
    		
    		// Passes -1 rather than selectedRowId, because that contact may have just been
    		// deleted.
    		ma.reloadTab(-1L,4,true,"");
    		ma.updateTabs();
    	}
    	else
    	{
    		host.contactPad.refreshList();
    	}
        
    	host.exitMultiSelect(false);
        
    }

    
    
    @Override
    protected Object doInBackground(Object obj[])
    {
        return deleteItemRows((String[])obj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        afterDeleteItemRows((String)obj);
    }
}
