/*
 * Flips the fragment's autoscroll flag, read by AppendLogRunnable, and relabels the button with
 * the action the next tap will perform.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class ToggleScrollListener implements View.OnClickListener 
{
	final LogTabFragment fragment;
	ToggleScrollListener(LogTabFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v)
	{
		fragment.scrolling = !fragment.scrolling;
		
		fragment.autoscrollButton.setText(fragment.scrolling ? "No scroll" : "Scroll");
	}
}
