/*
 * Empties the on-screen log text and notes it in the Android log; the acquisition thread and its
 * line buffer are untouched.
 */
package com.talvevo.vcorganizer.messaging;

import android.util.Log;
import android.view.View;

class ClearLogsListener implements View.OnClickListener
{
	final LogTabFragment fragment;
	
	ClearLogsListener(LogTabFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
	{
		fragment.logText.setText("");
		Log.i("vcChat", "Logs cleared");		
	}
}
