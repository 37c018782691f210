/*
 * Finishes the owning activity when a broadcast arrives, unless its homeMenuHidden flag is true,
 * in which case the broadcast is ignored.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActivityFinishReceiver extends BroadcastReceiver 
{
	final VCOBaseActivity owner;
	ActivityFinishReceiver(VCOBaseActivity owner)
	{
		this.owner=owner;
	}
	  public void onReceive(Context context, Intent intent) 
	  {
		   if (!owner.homeMenuHidden)
		   {
		      owner.finish();
		   } 
	  }
}
