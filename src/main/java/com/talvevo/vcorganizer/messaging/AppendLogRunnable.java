/*
 * Appends one piece of text to the fragment's log view and scrolls to the bottom when autoscroll
 * is on; it touches views, so it must run on the UI thread.
 */
package com.talvevo.vcorganizer.messaging;

import android.widget.ScrollView;

class AppendLogRunnable implements Runnable
{
	final LogTabFragment fragment;
	final String text;
	
	AppendLogRunnable(LogTabFragment fragment, String text)
	{
		this.fragment = fragment;
		this.text = text;
	}
	
	public void run()
	{
		fragment.logText.append(text);
		
		if(fragment.scrolling)
			fragment.logScroll.fullScroll(ScrollView.FOCUS_DOWN);
	}
}
