/*
 * Click handler that opens the e-mail menu of the ContactSMS screen it was built with.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactSmsEmailMenuClickListener implements View.OnClickListener {

	     final ContactSMS contactSms;

	     ContactSmsEmailMenuClickListener(ContactSMS contactSms1)
        {
            contactSms = contactSms1;
        }
       
		@Override
		public void onClick(View v) {	
			contactSms.showEmailMenu();
		}
	   
}
