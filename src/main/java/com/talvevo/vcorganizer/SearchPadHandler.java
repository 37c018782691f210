/*
 * Dispatches each message by the integer under the Bundle key "action", on the handler's looper
 * thread. 2 and 10 show an indeterminate, non-cancelable progress dialog, and 11 dismisses it. 4
 * runs the search, expands all groups and closes the suggestion dropdown. 31 updates the header,
 * and 33 runs the query and refills the list.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

	class SearchPadHandler extends Handler {
		final VCSearchpad searchpad;
		SearchPadHandler(VCSearchpad searchpad)
		{
			this.searchpad = searchpad;
		}
    	@Override
    	public void handleMessage(Message msg)
    	{
    		try {
    			Bundle data = msg.getData();
    			// A message without this key gives 0, which matches no case and is ignored.
    			int latestAction = data.getInt("action");
    			
    			switch (latestAction)
    			{
    				case 2:
    					searchpad.progressDialog = ProgressDialog.show(searchpad, "Saving",
    	    				    "Please Wait ...", true, false);
    				break;

    				case 10:
    					searchpad.progressDialog = ProgressDialog.show(searchpad, "Refreshing",
        				    "Please Wait ...", true, false);
    				break;

    				case 11:
    					searchpad.dismissProgress();
    				break;

    				// 4 comes from PopupCheckTask; 31 and then 33 come from SearchpadFillDataThread.
    				case 4:
    					searchpad.searchNow();
        				searchpad.expandAll();
        				if (searchpad.searchText!=null)
        					searchpad.searchText.dismissDropDown();
    				break;
    				
    				case 31:
        				searchpad.updateHeader();
    				break;
    				
    				case 33:
    					searchpad.executeQuery();
        				// If the key is absent, rebuild is false.
        				boolean rebuild = data.getBoolean("rebuild");
        				searchpad.fillData(rebuild);
    				break;
    			}
    		} catch (Exception e)
    		{
    			Log.e("SearchPadHandler", "Failed to handle action", e);
    		}
    	}
    }
