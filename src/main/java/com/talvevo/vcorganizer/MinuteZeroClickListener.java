/*
 * Handles a tap on the 00 cell by setting the adapter's selectedMinute to 0 and reporting it with
 * a second argument of 0, unlike the 15, 30 and 45 cells.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class MinuteZeroClickListener implements View.OnClickListener {
	final MinuteGridAdapter owner;

	MinuteZeroClickListener(MinuteGridAdapter so1) {
		owner = so1;
    }
	  @Override
	public void onClick(View v) {
		try {
			owner.selectedMinute = 0;
			if (owner.listener != null) {
				owner.listener.onItemRangeSelected(owner.selectedMinute, 0);
			}
		}catch (Exception e) {
			Logger.log(" setOnClickListener Error:" + e.getMessage());
		}
	  }

  }
