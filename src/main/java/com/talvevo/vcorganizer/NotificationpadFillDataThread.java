/*
 * Loads notifications on a background thread between two handler messages: action 31 shows
 * loading, loadNotifications runs here off the handler's thread, and action 33 with the rebuild
 * flag makes the handler fill the list.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class NotificationpadFillDataThread extends Thread{
	boolean rebuild=false;
	Handler handler;
	final VCNotificationpad owner;
	
    NotificationpadFillDataThread(VCNotificationpad owner,Handler handler, boolean rebuild){
      this.owner=owner;
	  this.rebuild=rebuild;
      this.handler=handler;
    }
    /**
     * Volatile so an abort set from another thread is seen here.
     */
    public volatile boolean aborted=false;

	public void run(){
	  try{

        	Message msg4=handler.obtainMessage();
        	Bundle b4 = new Bundle();
        	b4.putInt("action", 31);
        	msg4.setData(b4);
        	handler.sendMessage(msg4);
        	
        	try{Thread.sleep(20);}catch(InterruptedException e){} //wait before retrieving data.

        	//retrieve the notifications here.
        	owner.loadNotifications();
        	
		  
        	// Checked only after loading, so an abort never skips loadNotifications itself, only
        	// the 200 ms wait and action 33.
        	if (aborted)
        	{
        		Logger.log("fillDataThread Thread is aborted.");
        		return;
        	}
        	
        	try{Thread.sleep(200);}catch(InterruptedException e){}
        	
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
