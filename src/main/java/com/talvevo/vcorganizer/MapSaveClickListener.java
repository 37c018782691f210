package com.talvevo.vcorganizer;

import android.view.View;

class MapSaveClickListener implements View.OnClickListener {
final VCEventpad eventpad;
MapSaveClickListener(VCEventpad eventpad){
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
