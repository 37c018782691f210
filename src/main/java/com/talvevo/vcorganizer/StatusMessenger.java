package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Posts progress and message updates to a handler on the UI thread.
 */
public class StatusMessenger
{
    /**
     * Send a status reset message to the progress handler.
     * @param handler Target handler.
     */
    public static void sendStatusReset(Handler handler)
    {
        // A null handler makes this a no-op, so callers without a UI can pass null.
        if(handler==null)
            return;

        Message msg=handler.obtainMessage();
        Bundle b=new Bundle();
        // The receiving handler tells updates apart by the "action" int: 10 message, 11 progress,
        // 12 reset, 13 titled message.
        b.putInt("action",12);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Send progress values to the handler.
     * @param handler Target handler.
     * @param total Current progress value.
     * @param max Maximum progress value.
     */
    public static void sendStatusProgress(Handler handler,Integer total,Integer max)
    {
        // total and max must be non-null because they are unboxed into the bundle.
        if(handler==null)
            return;

        Logger.log("SetStatusProgress:"+total+"/"+max);
        Message msg=handler.obtainMessage();
        Bundle b=new Bundle();
        b.putInt("action",11);
        b.putInt("total",total);
        b.putInt("max",max);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Send a status message to the handler.
     * @param handler Target handler, or null to no-op.
     * @param message Message text to show.
     */
    public static void sendStatusMessage(Handler handler, String message)
    {
        // Logging happens before the null check, so the text is logged even when no handler is
        // attached.
        Logger.log("SetStatusMessage:"+message);
        if(handler==null)
            return;

        Message msg=handler.obtainMessage();
        Bundle b=new Bundle();
        b.putInt("action",10);
        b.putString("message",message);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    /**
     * Send a titled message to the handler.
     * @param handler Target handler.
     * @param title Message title.
     * @param message Message text.
     */
    public static void sendTitledMessage(Handler handler,String title,String message)
    {
        if(handler==null)
            return;

        Message msg=handler.obtainMessage();
        Bundle b=new Bundle();
        b.putInt("action",13);
        b.putString("title",title);
        b.putString("message",message);
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
