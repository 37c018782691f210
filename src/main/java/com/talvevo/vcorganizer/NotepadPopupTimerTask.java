/*
 * Timer task that posts action 4 to reload the notes, unless the search dropdown is open and force
 * is false, in which case it restarts the search timer instead.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class NotepadPopupTimerTask extends TimerTask{
	
	final VCNotepad owner;
	boolean force=false;
	Handler handler;
	
	NotepadPopupTimerTask(VCNotepad owner,Handler handler, boolean force){
		this.owner=owner;
		this.handler=handler;
		this.force=force;
	}

	public void run() {
	  try{

		  if ((owner.searchField.isPopupShowing()) && (!force))
		  {
			  //no force mode keep it open
			  owner.startSearchTimer();
			  return;
		  }
	  }catch(Exception e)
	  {
	  }
	  // An exception in the check above also falls through to here.
	  Message msgObj=handler.obtainMessage();
	  Bundle b = new Bundle();
	  b.putInt("action", 4);
	  msgObj.setData(b);

	  handler.sendMessage(msgObj);
	  owner.searchTimer.cancel();
  }
  }
