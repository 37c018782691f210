/*
 * Cancel listener that ReportMessageHandler attaches to the report progress dialog, keeping a
 * reference to that handler.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

	class ProgressCancelListener implements DialogInterface.OnCancelListener 
	{
		final ReportMessageHandler handler;
		
		ProgressCancelListener(ReportMessageHandler rh)
		{
			handler = rh;
		}
		@Override
		public void onCancel(DialogInterface arg0) 
		{
		
		}
		
	}
