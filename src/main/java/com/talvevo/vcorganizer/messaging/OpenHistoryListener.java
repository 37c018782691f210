/*
 * Opens the ChatMessages screen with the HISTORY extra set to true; if starting the activity
 * throws, the tap is ignored without logging.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Intent;
import android.view.View;

class OpenHistoryListener implements View.OnClickListener
{
	final BuddiesTabFragment fragment;
	
	OpenHistoryListener(BuddiesTabFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View arg0)
	{
		try
		{
			Intent intent = new Intent(fragment.getActivity(), ChatMessages.class);
			intent.putExtra("HISTORY", true);
			fragment.startActivity(intent);
		}
		catch(Exception ex)
		{
			
		}
	}
}
