/*
 * Click handler tied to one ContactCall; the phone number is read from it on each click, not when
 * the listener is built.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens contact creation with call.phone. Failures are ignored.
 */
class CallCreateContactClickListener implements View.OnClickListener {
    final ContactCall call;
	
	CallCreateContactClickListener(ContactCall call) {
		this.call = call;
	}
	
    public void onClick(View paramView) {
        try {
        	call.openCreateContact(call.phone);
        }
        catch (Exception ex) {
        }
	}

}
