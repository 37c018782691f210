/*
 * Posts action 31 so the handler shows a progress indicator, waits 50 ms, then posts action 33
 * carrying the rebuild flag so the handler queries and fills the list.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class NotepadFillDataThread extends Thread{
	boolean rebuild=false;
	Handler handler;
	final VCNotepad owner;
	
    NotepadFillDataThread(VCNotepad owner,Handler handler, boolean rebuild){
    	this.owner=owner;
		this.rebuild=rebuild;
    	this.handler=handler;
    }
    /**
     * Volatile so an abort set on another thread is seen here.
     */
    public volatile boolean aborted=false;

	public void run(){
	  try{

        	Message msg4=handler.obtainMessage();
        	Bundle b4 = new Bundle();
        	b4.putInt("action", 31);
        	msg4.setData(b4);
        	handler.sendMessage(msg4);
        	
        	try{Thread.sleep(50);}catch(InterruptedException e){} //wait before retrieving data.
        	
		  
        	// Checked only once, after the pause; an abort set later still lets action 33 go out.
        	if (aborted)
        	{
        		Logger.log("fillDataThread Thread is aborted.");
        		return;
        	}
        	
		  Message msgObj=handler.obtainMessage();
		  Bundle b = new Bundle();
		  b.putBoolean("rebuild", rebuild);
		  b.putInt("action", 33);
		  msgObj.setData(b);

		  handler.sendMessage(msgObj);
	  }catch(Exception e)
	  {
		  Logger.log("fillDataThread Error:"+e.getMessage());
	  }
  }
}
