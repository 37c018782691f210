/*
 * Posts two messages to the handler from a background thread: action 2 shows the saving dialog,
 * then action 3 saves and exits.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class NoteDetailProgressThread extends Thread{
	
	Handler handler;
	final VCNotedetail owner;
	
    NoteDetailProgressThread(VCNotedetail owner, Handler handler){
    	this.owner=owner;
    	this.handler=handler;
    }

	public void run() {
        	Message msgObj=handler.obtainMessage();
        	Bundle b = new Bundle();
        	b.putInt("action", 2);
        	msgObj.setData(b);
        	handler.sendMessage(msgObj);
        	// The 200 ms pause gives the handler's thread time between showing the dialog and
        	// starting the save.
        	try{Thread.sleep(200);}catch(InterruptedException e){}
        	msgObj=handler.obtainMessage();
        	b = new Bundle();
        	b.putInt("action", 3);
        	msgObj.setData(b);
        	handler.sendMessage(msgObj);
	}
}
