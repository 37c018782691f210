/*
 * On click, passes the ContactCall's row id, phone and call type to AppUtils.sendSmsAndLog; any
 * exception, including one from a null rowId, is silently ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CallSecondaryClickListener implements View.OnClickListener {
    final ContactCall call;
	
	CallSecondaryClickListener(ContactCall call) {
		this.call = call;
	}
	
    public void onClick(View paramView) {
        try {
        	AppUtils.sendSmsAndLog(call, call.rowId.longValue(), call.phone, call.callType);
        }
        catch (Exception ex) {
        }
	}

}
