/*
 * Saves the task's attachments on its own thread, then sends a message with action 15, which
 * ContentTaskHandler turns into a list refresh. If the save throws, no message is sent.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class NotifyThread extends Thread{
	final ContentTask task;
	Handler handler;
	NotifyThread(ContentTask task, Handler handler){        
		this.task = task;
		this.handler = handler;
	}
	@Override
	public void run(){			
		task.database.saveAttachments(3, task.taskId, task.attachments, true);
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 15);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
