/*
 * Button handler that passes every click straight to the eventpad's showAttachList, with no
 * editability check.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class MoreOptionsClickListener implements View.OnClickListener {
final VCEventpad eventpad;
MoreOptionsClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		eventpad.showAttachList();
	}
}
