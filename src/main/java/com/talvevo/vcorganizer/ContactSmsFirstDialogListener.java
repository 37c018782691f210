/*
 * Handles the first ContactSMS choice dialog, and every choice uses the screen's detail text.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactSmsFirstDialogListener implements DialogInterface.OnClickListener {
	
	final ContactSMS contactSms;

	 ContactSmsFirstDialogListener(ContactSMS contactSms1)
     {
         contactSms = contactSms1;
     }
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			String CR = contactSms.getDetailText();
			
			// Choice 0 sends the text by SMS with no recipient, 1 opens the contact picker, 2
			// starts selection mode 1, and 3 opens contact linking with request code 12.
			if (which == 0)
			{
				AppUtils.sendSms(contactSms, (String) null, CR);
			}
			else
			if (which ==1)
			{
	    		contactSms.launchContactPicker();
		    }			 
			else
	    	if (which ==2)
	    	{
	    		contactSms.launchSelection(1);
		    }		 
			else
		    if (which ==3)
		    {
		    	LinkUtils.startLinkContactsSelect(contactSms,12,contactSms.rowId,2,CR);
			    
		    }		 
	        
	        dialog.dismiss();
	        // The screen closes after choices 0 and 3 and stays open for 1 and 2.
	        if (which == 0 || which == 3)
	        	contactSms.finish();
	        
	    }
	       catch(Exception ex)
	    {
	    	
	    }	
	
	}
	
	
}
