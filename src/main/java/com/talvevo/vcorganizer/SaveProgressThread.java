/*
 * Background thread that posts two steps to a handler: action 2, then about 200 ms later action 3.
 * This lets the handler show progress before the save runs.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SaveProgressThread extends Thread
{
	final VCTaskdetail task;
	Handler handler=null;

	SaveProgressThread(VCTaskdetail task,Handler handler)
	{
		this.task=task;
		this.handler=handler;
	}

	public void run()
	{
		Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", 2);
        msg.setData(b);
        handler.sendMessage(msg);

        try 
        {
			// An interrupt only shortens the wait; action 3 is still sent.
			sleep(200);
		}
        catch (InterruptedException e) {}
		
		Message msg2 = handler.obtainMessage();
        Bundle b2 = new Bundle();
        b2.putInt("action", 3);
        msg2.setData(b2);
        handler.sendMessage(msg2);
	}
}
