/*
 * Applies a category to the selected contacts in the background. Back on the UI thread it
 * requeries the adapter's cursor, refreshes either the main tab activity or the contact pad, and
 * leaves multi-select mode.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class ContactListSetItemCategoriesTask extends AsyncTask
{

     final ContactListAdapter host;

     ContactListSetItemCategoriesTask(ContactListAdapter contactlistadapter)
     {
        host = contactlistadapter;
        
    }

    /**
     * Expects params of {category, append flag as text} and uses host.selectedRowIds as they
     * stand. Failures are logged, and the refresh still runs afterwards.
     */
    protected String setItemCategories(String filenames[])
    {
        try
        {
        	String category = filenames[0];
        	boolean append = AppUtils.parseBoolean(filenames[1]);
        	
        	{
        		AppUtils.updateItemsCategories(host.cursor, host.selectedRowIds, "contacts", category, append);
        	}
        }
        catch(Exception exception)
        {
            Logger.log("SetItemCategoriesTask Error:" + exception.getMessage());
        }
        return null;
    }

    protected void afterSetItemCategories(String s)
    {
        host.requeryCursor();
        host.notifyDataSetChanged();
    	if (host.inActivity)
    	{
    		MainTabActivity ma =  ((MainTabActivity)host.activity);
    		ma.reloadTab(host.selectedRowId,4,true,"");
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
        // The cast needs execute to receive a String array itself; separate arguments would arrive
        // as an Object array and throw.
        return setItemCategories((String[])obj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        afterSetItemCategories((String)obj);
    }
}
