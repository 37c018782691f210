/*
 * On click, places a call through AppUtils.makeCall with the ContactCall's row id, phone and call
 * type; any exception, including one from a null rowId, is swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CallPrimaryClickListener implements View.OnClickListener {
    final ContactCall call;
	
	CallPrimaryClickListener(ContactCall call) {
		this.call = call;
	}
	
    public void onClick(View paramView) {
        try {
        	AppUtils.makeCall(call, call.rowId.longValue(), call.phone, call.callType);
        }
        catch (Exception ex) {
        }
	}

}
