/*
 * Opens the ChatMessages activity for the buddy that was clicked.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class OpenChatListener implements View.OnClickListener 
 {
	  final Context context;
	  final Buddy item;
	  
	  OpenChatListener(Context context, Buddy item)
	  {
		  this.context = context;
		  this.item = item;
	  }

	  @Override
	  public void onClick(View arg0) 
	  {
		  Intent i = new Intent(context, ChatMessages.class);
		  // The chat screen gets the buddy through the "USERID" extra, so the key here must match
		  // the one it reads.
		  i.putExtra("USERID", item.getUserId());
	        
		  context.startActivity(i);
	  }
}
