/*
 * Click handler that asks the buddies tab fragment to reload its email addresses, keeping any
 * exception from that reload inside the click handler.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

import com.talvevo.vcorganizer.Logger;

class BuddiesRefreshListener implements View.OnClickListener{

	final BuddiesTabFragment fragment;
	
	BuddiesRefreshListener(BuddiesTabFragment fragment)
	{		
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Any failure of loadEmailAddresses is logged.
		try
        {
        	fragment.loadEmailAddresses();
        }
        catch(Exception ex)
        {    
        	Logger.log("loadEmailAddresses Error:" + ex.getMessage());
        }

	}			
}
