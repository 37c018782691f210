/*
 * Chat command that handles "send": it treats the rest of the input as a file path and, if that
 * file exists, starts a daemon SendFileThread that performs the transfer. The input's conversation
 * is passed along as the resend state. A missing file marks that state finished with status -1
 * instead of starting a thread.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

import java.io.File;

public class SendFileCommand extends ChatCommand
{

    XmppFileManager transferHelper;
    private Exception pendingError;
    
	public SendFileCommand(MainService service)
    {
        super(service, 4, "File", new NamedItem("send"));
        transferHelper = XmppFileManager.getInstance(service);
    }

	private void sendFile(File file, Conversation resendState) {
		
        Logger.log((new StringBuilder("FileCmd sendFile:")).append(file).toString());
        SendFileThread sendThread = new SendFileThread(this, file, resendState);
        // A daemon thread, so a running transfer does not keep the JVM from exiting.
        sendThread.setDaemon(true);
        sendThread.setName((new StringBuilder("sendFileThread:")).append(file.getName()).toString());
        sendThread.start();	
	}
	
    private void sendFileByPath(String fileFullPath, Conversation resendState)
    {
        // An empty path returns without touching the resend state, so no outcome is recorded for
        // it.
        if(fileFullPath.equals(""))
        {
            return;
        }
        
        File finalPathParts = new File(fileFullPath);
        if(finalPathParts.exists())
        {
            sendFile(finalPathParts, resendState);
        }else
        {
        	resendState.finished = true;
        	resendState.status = -1;
            Logger.log((new StringBuilder("File doesn't exist:")).append(finalPathParts.getAbsolutePath()).toString());
        }
    }

	@Override protected void handleCommand(DelimitedName input)
    {
        if(matchesCommand(input, "send"))
        {
            // A stored error makes every later send fail with an IllegalStateException that wraps
            // it, before any file is touched.
            if(pendingError != null)
            {
                throw new IllegalStateException(pendingError);
            }
            
            String s = input.getRest();
            
            sendFileByPath(s, input.conversation);
        }
    }
	
    @Override
    protected void registerHelp()
    {
        commands.get("send").setCodeAndLabel(R.string.chat_help_send, "#file#");
    }
}
