/*
 * Opens the SMS row popup when a message bubble is tapped. It reads the row at the tagged position
 * from the adapter's shared cursor.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SmsRowClickListener implements View.OnClickListener {

	final ContactCallLogAdapter adapter;
	
	SmsRowClickListener(ContactCallLogAdapter parent) {	
		adapter = parent;
	}
	
	@Override
	public void onClick(View v) {
		try
		{
			 int position = (Integer)v.getTag();
			 adapter.db.moveToPosition(position);
			 String number = adapter.db.getString("address");
			 long rowId = adapter.db.getLong("_id");
			 // Unlike call rows, the message body is passed too, which enables the copy item in
			 // showMenu.
			 String text = adapter.db.getText("body");
	         adapter.showMenu(rowId, number,text, v);
		}
		catch(Exception ex)
		{
		    Logger.log("getPhoneSMSLayout setOnClickListener Error:" + ex.getMessage());
		}

	}

}
