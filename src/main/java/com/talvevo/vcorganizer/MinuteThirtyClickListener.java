/*
 * Handles a tap on the 30 cell by setting the adapter's selectedMinute to 30 and reporting it to
 * the listener with a second argument of 4.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class MinuteThirtyClickListener implements View.OnClickListener {
	final MinuteGridAdapter owner;

	MinuteThirtyClickListener(MinuteGridAdapter so1) {
		owner = so1;
    }
	  @Override
	public void onClick(View v) {
		try {
			owner.selectedMinute = 30;
			if (owner.listener != null) {
				owner.listener.onItemRangeSelected(owner.selectedMinute, 4);
			}
		}catch (Exception e) {
			Logger.log(" setOnClickListener Error:" + e.getMessage());
		}
	  }

  }
