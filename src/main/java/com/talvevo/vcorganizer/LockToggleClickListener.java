/*
 * Switches the event between private and normal: it swaps the lock icon and sets sensitivity to
 * "olPrivate" or "olNormal", depending on isPrivate().
 */
package com.talvevo.vcorganizer;

import android.view.View;

class LockToggleClickListener implements View.OnClickListener {
final VCEventpad eventpad;
LockToggleClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		try{
			if (eventpad.isPrivate()) {
				eventpad.lockIcon.setImageResource(R.drawable.lock_gray);
				eventpad.sensitivity = "olNormal";
			} else {
				// The icon is changed before sensitivity, so if setImageResource throws,
				// sensitivity stays as it was and the modified flags are not set.
				eventpad.lockIcon.setImageResource(R.drawable.lock);
				eventpad.sensitivity = "olPrivate";
			}
			eventpad.isModified = true;
			eventpad.isEventModified = true;
		} catch (Exception e){
			
		}
	}
	
}
