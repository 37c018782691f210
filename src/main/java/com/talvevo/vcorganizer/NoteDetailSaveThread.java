/*
 * Saves the owner's attachment state to the database on a background thread, then posts action 15
 * so the handler closes the progress dialog and refreshes the list.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class NoteDetailSaveThread extends Thread{
	
	Handler handler;
	final VCNotedetail owner;
	
    NoteDetailSaveThread(VCNotedetail owner, Handler handler){
    	this.owner=owner;
    	this.handler=handler;
    }

	public void run() {
        	owner.dbHelper.saveAttachments(1, owner.rowId, owner.attachmentState, true);

        	Message msgObj=handler.obtainMessage();
        	Bundle b = new Bundle();
        	b.putInt("action", 15);
        	msgObj.setData(b);
        	handler.sendMessage(msgObj);
	}
}
