/*
 * Starts a search on Enter and logs every key code it sees.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

class NotepadEnterKeyListener implements View.OnKeyListener {
	final VCNotepad owner;
	NotepadEnterKeyListener(VCNotepad owner)
	{
		this.owner=owner;
	}
	public boolean onKey(View v, int keyCode, KeyEvent event) 
  {
	   // If the event is on the "enter" button
	Logger.log("keyCode:"+keyCode);
	   if (keyCode==KeyEvent.KEYCODE_ENTER) 
	   {
		       if (event.getAction() == KeyEvent.ACTION_DOWN)
			        owner.scheduleSearch(true);
		       // Enter's down and up events are both consumed, but only down schedules a search,
		       // so one press searches once.
		       return true;
	   }
	   return false;
  }
}
