/*
 * Opens the call-log row popup when a row is tapped. The position that buildCallRow stored in the
 * view tag moves the adapter's shared cursor, and that row's number and _id go to showMenu with no
 * message text.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CallRowClickListener implements View.OnClickListener {

	final ContactCallLogAdapter adapter;
	
	CallRowClickListener(ContactCallLogAdapter parent) {	
		adapter = parent;
	}
	
	@Override
	public void onClick(View v) {
		try
		{
			 int position = (Integer)v.getTag();
			 adapter.db.moveToPosition(position);
	         String number = adapter.db.getString("number");
	         long rowId = adapter.db.getLong("_id");
	         adapter.showMenu(rowId, number,null, v);
		}
		catch(Exception ex)
		{
		    Logger.log("getPhoneSMSLayout setOnClickListener Error:" + ex.getMessage());
		}

	}

}
