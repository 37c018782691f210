/*
 * Click handler that opens the send menu of the ContactSMS screen it was built with.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactSmsMenuClickListener implements View.OnClickListener {

	     final ContactSMS contactSms;

	     ContactSmsMenuClickListener(ContactSMS contactSms1)
        {
            contactSms = contactSms1;
        }
       
		@Override
		public void onClick(View v) {	
			contactSms.showSendMenu();
		}
	   
}
