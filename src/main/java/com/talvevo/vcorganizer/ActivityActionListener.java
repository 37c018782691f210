/*
 * Forwards a chosen popup quick action to AttachmentUtils.executeAction on the held Activity. Any
 * exception is logged and does not propagate out of the callback.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.util.Log;

final class ActivityActionListener implements PopupItemActionListener {
	final Activity activity;
	ActivityActionListener(Activity activity)
	{
		this.activity = activity;
	}
	@Override
	public void onItemAction(RecordingQuickAction menu, int index, int action) {
		try
		{
			AttachmentUtils.executeAction(activity, action);
		} catch (Exception e)
		{
			Log.e("ActivityActionListener", "Attachment action " + action + " failed", e);
			
		}
	}
}
