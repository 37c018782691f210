package com.talvevo.vcorganizer;

import android.view.View;

class NotificationpadCloseClickListener implements View.OnClickListener { 
	final VCNotificationpad owner;
	NotificationpadCloseClickListener(VCNotificationpad owner)
	{
	this.owner=owner;
	}
    @Override
	public void onClick(View arg0) 
	{
	 // finish() only requests closing, so applySlideTransition still runs afterwards.
	 owner.finish();
	 owner.applySlideTransition();
	}
}
