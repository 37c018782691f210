/*
 * Receives the message NotifyThread sends after saving attachments, then closes the progress
 * dialog and redraws the attachment list on the handler's thread.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class ContentTaskHandler extends Handler{
    final ContentTask task;
    ContentTaskHandler(ContentTask task){
    	this.task = task;
    }
    @Override
    public void handleMessage(Message msg) 
    {				    
    	try{		    
    		Bundle b = msg.getData();
    		int action = b.getInt("action");
    		// Only action 15 is handled; a bundle without the key reads as 0 and is ignored.
    		if(action!=15)
    			return;
    		// Has its own try so that a failing dismiss still lets the list refresh.
    		try{task.progressDialog.dismiss();}
    		catch(Exception ex){}
    		
    		task.refreshAttachList(true, true);
    		task.showAttachList();
    	}catch(Exception ex){
    		Log.e("ContentTaskHandler", "Failed to refresh content after load", ex);
    	}    		
    }
}
