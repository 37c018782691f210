package com.talvevo.vcorganizer;

import android.view.View;

class MapOpenClickListener implements View.OnClickListener {
final VCEventpad eventpad;
MapOpenClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		 try {
	            // Sends the location field's current text as typed, even when empty.
	            AppUtils.openMapLocation(eventpad, eventpad.locationEdit.getText().toString());
	        } catch (Exception e) {
	            Logger.log("OnClickListener Map Error:"+e.getMessage());
	        }
	}
}
