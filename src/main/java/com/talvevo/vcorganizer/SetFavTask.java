/*
 * Sets or clears the favorite flag on the selected contacts in the background. It then refreshes
 * the list and the tab or contact pad, and exits multi-select.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class SetFavTask extends AsyncTask
{

      final ContactListAdapter host;

      SetFavTask(ContactListAdapter contactlistadapter)
      {
        host = contactlistadapter;
        
    }

    protected String setFavorites(String filenames[])
    {
        try
        {
        	// params[0] is the flag as text, parsed by AppUtils.parseBoolean.
        	boolean fav = AppUtils.parseBoolean(filenames[0]);
        	
        	// Reloads the selection before the loop, and then each selected id is updated one at a
        	// time.
        	host.loadSelectedIds();
        	for (int i=0;i<host.selectedRowIds.size();i++)
        	{
        		host.cursor.setFavorite("contacts", host.selectedRowIds.get(i),fav);
        	}
        }
        catch(Exception exception)
        {
            Logger.log("SetFavTask Error:" + exception.getMessage());
        }
        return null;
    }

    protected void afterSetFavorites(String s)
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
        // As in the other tasks, execute must be given a String array for this cast to succeed.
        return setFavorites((String[])obj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        afterSetFavorites((String)obj);
    }
}
