/*
 * Handles a tap on an hour cell by copying the hour from the view's Integer tag into the adapter's
 * selectedHour and reporting it to the listener with 0.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class HourClickListener implements View.OnClickListener {
	final HourGridAdapter owner;

	HourClickListener(HourGridAdapter sm1) {
		owner = sm1;
    }
	  @Override
	public void onClick(View v) {
		try {
			owner.selectedHour = ((Integer)v.getTag()).intValue();
			if (owner.listener != null) {
				owner.listener.onItemRangeSelected(owner.selectedHour, 0);
			}
		}catch (Exception e) {
			Logger.log(" setOnClickListener Error:" + e.getMessage());
		}
	  }

  }
