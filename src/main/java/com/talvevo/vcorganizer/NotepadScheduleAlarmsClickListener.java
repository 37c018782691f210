/*
 * A click reschedules all alarms through AppUtils, passing the notepad; any exception is silently
 * ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NotepadScheduleAlarmsClickListener implements View.OnClickListener {
	final VCNotepad owner;
	NotepadScheduleAlarmsClickListener(VCNotepad owner)
	{
		this.owner=owner;
	}

public void onClick(View arg0) 
   {
	try{
		AppUtils.scheduleAllAlarms(owner);
	}catch(Exception e){}
   }

}
