/*
 * Toggles log acquisition from one button, using the fragment's logWriter as the running flag:
 * null means idle, so a tap starts a LogAcquisitionRunnable on a new thread; otherwise it asks the
 * runnable to stop and clears both references so the next tap starts fresh.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class AcquisitionToggleListener implements View.OnClickListener
{
	final LogTabFragment fragment;
	
	AcquisitionToggleListener(LogTabFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view)
	{
		if(fragment.logWriter == null)
		{
			fragment.logWriter = new LogAcquisitionRunnable(fragment);
			fragment.logThread = new Thread(fragment.logWriter);
			fragment.logThread.start();
			fragment.startStopButton.setText("Stop");
			fragment.appendLog("Starting acquisition...");
		}
		else
		{
			// stop() only sets a flag; the worker leaves its loop after its current one-second
			// sleep.
			fragment.logWriter.stop();
			fragment.logWriter = null;
			fragment.logThread = null;
			fragment.startStopButton.setText("Start");
			fragment.appendLog("Stopping acquisition...");
		}
	}
}
