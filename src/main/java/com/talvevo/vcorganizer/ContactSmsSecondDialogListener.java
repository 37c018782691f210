/*
 * Handles the second ContactSMS choice dialog, and every choice uses the screen's detail text.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactSmsSecondDialogListener implements DialogInterface.OnClickListener {
	
	final ContactSMS contactSms;

	 ContactSmsSecondDialogListener(ContactSMS contactSms1)
     {
         contactSms = contactSms1;
     }
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			String CR = contactSms.getDetailText();
			
			// Choice 0 e-mails the text with no recipients, 1 starts selection mode 2, and 2 opens
			// contact link editing with request code 11.
			if (which == 0)
			{
				AppUtils.sendEmail(contactSms,(String[]) null,CR);
			}
			else
			if (which ==1)
			{
	    		contactSms.launchSelection(2);
		    }			 
			else
		    if (which ==2)
		    {
		    	LinkUtils.startLinkContactsEdit(contactSms,11,contactSms.rowId,2,CR);
			    
		    }		 
	        
	        dialog.dismiss();
	        // The screen closes after choices 0 and 2 and stays open for 1.
	        if (which == 0 || which == 2)
	        	contactSms.finish();

	    }
	       catch(Exception ex)
	    {
	    	
	    }	
	
	}
	
	
}
