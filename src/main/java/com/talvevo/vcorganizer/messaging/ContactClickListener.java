/*
 * Click handler that opens a chat with the account string it was built with, whatever view was
 * tapped.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.view.View;

final class ContactClickListener implements View.OnClickListener
{
	 final Context context;
           final String account;
          ContactClickListener(Context context, String account)
          {
		this.context = context;
		this.account = account;
	  }
 	    @Override
	    public void onClick(View v) 
 	    {
 		MessageHelper.startChat(context, account);
	    }
 
}
