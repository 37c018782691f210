/*
 * Saves the task's attachments off the UI thread. Only once that call returns does it post action
 * 15, so the handler's follow-up runs after storage is done.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class SaveResultThread extends Thread
{
	final VCTaskdetail task;
	Handler handler=null;
	SaveResultThread(VCTaskdetail task,Handler handler)
	{
		this.task=task;
		this.handler=handler;
	}
	@Override
	public void run()
	{
		task.database.saveAttachments(3, task.rowId, task.attachmentManager,true);
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", 15);
        msg.setData(b);
        handler.sendMessage(msg);
	}
}
