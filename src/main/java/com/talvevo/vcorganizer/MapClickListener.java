/*
 * Button handler that opens the eventpad's location picker and logs any exception instead of
 * letting it propagate.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class MapClickListener implements View.OnClickListener {
final VCEventpad eventpad;
MapClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		try {
			eventpad.showLocationPicker();
		} catch (Exception e) {
			// Logged with the same text as MapOpenClickListener's errors.
			Logger.log("OnClickListener Map Error:"+e.getMessage());
		}
	}
}
