/*
 * Button handler that opens the eventpad's icon selector and ignores any exception that the call
 * throws.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class IconSelectorClickListener implements View.OnClickListener {
final VCEventpad eventpad;
IconSelectorClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		 try {
	            eventpad.openIconSelector();
	        } catch (Exception e) {
	        }
	}
}
