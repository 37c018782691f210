/*
 * Handles a tap on a single-minute cell by reading the minute from the view's Integer tag, storing
 * it in the adapter and reporting it with a second argument of 0.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class MinuteValueClickListener implements View.OnClickListener {
	final MinuteGridAdapter owner;

	MinuteValueClickListener(MinuteGridAdapter so1) {
		owner = so1;
    }
	  @Override
	public void onClick(View v) {
		try {
			owner.selectedMinute = ((Integer)v.getTag()).intValue();
			if (owner.listener != null) {
				owner.listener.onItemRangeSelected(owner.selectedMinute, 0);
			}
		}catch (Exception e) {
			Logger.log(" setOnClickListener Error:" + e.getMessage());
		}
	  }

  }
