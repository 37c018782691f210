/*
 * Dialog handler that sends a friend request to the stored account when the positive button is
 * pressed.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.talvevo.vcorganizer.R;

final class InviteDialogListener implements DialogInterface.OnClickListener
{
	 final Context context;
         final String account;
         
         InviteDialogListener(Context context, String account)
         {
	       this.context = context;
               this.account = account;
	  }
	  @Override
	  public void onClick(DialogInterface dialog, int which) 
	  {
		  switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
                     // The toast appears only after addFriend returns, and an exception from
                     // addFriend is not caught here.
                     XmppBuddies.getInstance(context).addFriend(account);
                     Toast toast = Toast.makeText(context, R.string.invitation_sent, Toast.LENGTH_SHORT);
                     toast.show();
                     break;

	        // The negative button and any other button value pass through without action.
	        case DialogInterface.BUTTON_NEGATIVE:
	        	
	            //No button clicked
	            break;
	   
	        }
	  }

}
