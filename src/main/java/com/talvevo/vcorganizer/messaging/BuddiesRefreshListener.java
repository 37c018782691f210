package com.talvevo.vcorganizer.messaging;

import android.view.View;

class BuddiesRefreshListener implements View.OnClickListener{

	final BuddiesTabFragment fragment;
	
	BuddiesRefreshListener(BuddiesTabFragment fragment)
	{		
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) 
	{
		// Any failure of loadEmailAddresses is swallowed, so a failed refresh gives no feedback.
		try
        {
        	fragment.loadEmailAddresses();
        }
        catch(Exception ex)
        {    
        }

	}			
}
