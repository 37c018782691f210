/*
 * Shares the event's display text, together with the participants summary and draft key, through
 * the app's text-sharing helper.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShareEventClickListener implements View.OnClickListener
{
	final VCEventpad mHost;
	ShareEventClickListener(VCEventpad Host) 
	{
		mHost = Host;
	}
	public void onClick(View v) 
	{
		AppUtils.shareText(mHost, mHost.participantsSummary, mHost.eventData2.toDisplayText(mHost, null, false), "events", mHost.draftKey);
	}
}
