package com.talvevo.vcorganizer;

import android.view.View;

class NotepadShareClickListener implements View.OnClickListener {
	final VCNotepad owner;
	NotepadShareClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}

/**
 * A click reschedules all alarms for this context through AppUtils.
 */
public void onClick(View arg0) 
   {
	try{
		AppUtils.scheduleAllAlarms(owner);
	}catch(Exception e){}
   }

}
