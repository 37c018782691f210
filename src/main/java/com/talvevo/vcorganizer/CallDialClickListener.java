package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens contact creation with call.phone. Failures are ignored.
 */
class CallDialClickListener implements View.OnClickListener {
    final ContactCall call;
	
	CallDialClickListener(ContactCall call) {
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
