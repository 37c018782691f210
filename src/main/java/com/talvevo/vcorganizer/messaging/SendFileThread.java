/*
 * Background thread that sends one file to command.answerTo over XMPP file transfer and keeps the
 * message database and UI broadcasts in step. It picks an encryption password (the global one,
 * replaced by the buddy's nickname field when that is set), records a new message row or reuses
 * one, optionally encrypts into a temp file, starts the transfer, and then polls once a second
 * until it ends through completion, cancel, refusal, error or timeout. The outcome becomes the
 * row's final status and, when a resend state is given, that state's finished flag and status.
 */
package com.talvevo.vcorganizer.messaging;

import android.util.Log;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.MessageEntity;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.SyncSessionManager;
import com.talvevo.vcorganizer.TaskDatabase;

import java.io.File;

class SendFileThread extends Thread
{
    private final File file;
    final SendFileCommand command;
    /**
     * Conversation that receives the outcome; it may be null, and each write checks for that.
     */
    Conversation resendState;

    public SendFileThread(SendFileCommand command, File file, Conversation resendState)
    {
        super();
        this.command = command;
        this.file = file;
        this.resendState = resendState;
    }

	@Override
	public void run() {
		
		Logger.log((new StringBuilder("SendFileThread run +++++++++++++ Filename: ")).append(file.getName()).toString());
		Logger.log((new StringBuilder("SendFileThread run +++++++++++++ mAnswerTo: ")).append(command.answerTo).toString());

		TaskDatabase connection = new TaskDatabase(ChatCommand.context);
		// Closed at the end of run, and also before rethrowing if the transfer object cannot be
		// created.
		connection.open();
		
		boolean canEncrypt = false;
		String sPassword = "";

		try
		{

			// Failures here are only logged; encryption then depends on whatever values were set
			// before the failure.
			sPassword = MessageHelper.getGlobalPassword(ChatCommand.context);	
			
			canEncrypt = !AppUtils.isNullOrEmpty(sPassword);
			
			Buddy buddy = MessageHelper.getBuddy(MessageHelper.getUserId(command.answerTo));
			
			if (buddy != null) {
				// A non-blank nickname overrides the global password and turns encryption on even
				// when there is no global password.
				if ((!MessageHelper.isBlank(buddy.nickname)))
				{
					canEncrypt = true;
					sPassword = buddy.nickname;
				}
			}
		}
		catch(Exception err)
		{
			Logger.log(err.getMessage());
		}

		org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer outTransfer;
		try
		{
			// Created before any database write, so a failure here leaves no message row behind.
			outTransfer = XmppFileManager.getInstance(
					ChatCommand.context).getTransferManager().createOutgoingFileTransfer(command.answerTo);
		}
		catch (RuntimeException err)
		{
			connection.close();
			throw err;
		}

		// -1 means no row yet; the catch block writes a failure status only when row_id is
		// positive.
		long row_id = -1;
		
		boolean isInsert = true;

		// Set only on the encrypted path; a non-null value at the end means a temp file to delete.
		File encFile = null;

		try {

			ChatSettings accountManager = ChatSettings.getInstance(ChatCommand.context);
			MessageEntity entity = new MessageEntity();

			String strMessage;

			// Picks the stored message text by file type: voice, then image, then any other file
			// with its name appended.
			if (SyncSessionManager.isVoiceFile(file.getName()))
			{
				strMessage = connection.context.getString(R.string.sent_voice_message);
			}
			else if (MessageHelper.isImageFile(file.getName()))
			{
				strMessage = connection.context.getString(R.string.sent_photo);
			}
			else
			{
				strMessage = command.getResourceString(R.string.sent_file) + ": "
						+ file.getName();
			}

			// A resend with a positive row id reuses that row, and the broadcasts then report an
			// update rather than an insert.
			if (resendState != null && resendState.rowId > 0) {
				Logger.log("Geting the rowid from Resend");
				row_id = resendState.rowId;
				isInsert = false;
			}
			else
			{
				Logger.log("Add a new message to DB");
				entity.itemType = 5;
				entity.message = strMessage;
				entity.strFile = file.getAbsolutePath();
				entity.rowId = -1;

				row_id = connection.insertMessage(
						accountManager.getAccountName(), MessageHelper.getUserId(command.answerTo),
						entity, 0);
			}
			
			Logger.log("Message row_id:" + row_id);

			MessageHelper.updateBuddyLastMessage(connection, row_id,
					command.answerTo, 0, strMessage);						
			
			if (canEncrypt) 
			{				
				// Status 16 is written before encryption starts, and the change is broadcast.
				connection.updateMessageStatus(row_id, 16);

				MessageHelper.broadcastMessageUpdate(ChatCommand.context,
						command.answerTo, null, isInsert);

				// The encrypted copy goes into the recipient's temp directory under the original
				// file name; any leftover file there is deleted first.
				encFile = new File(MessageHelper.getTempDirectory(ChatCommand.context, MessageHelper.getUserId(command.answerTo)) + "/" + file.getName());
				
				if(encFile.exists())
				{
					encFile.delete();
				}
				
				Logger.log("encFile:" + encFile.getAbsolutePath());
				
				AesCrypto crypto = new AesCrypto(sPassword);
				
				boolean encrypted = crypto.encryptFile(ChatCommand.context, command.answerTo, row_id, file.getAbsolutePath(), encFile.getAbsolutePath());
				
				// If encryptFile returns false, the file is not sent and execution still goes on
				// to the polling loop.
				if(encrypted)
				{
					MessageHelper.updateBuddyLastMessage(connection, row_id,
							command.answerTo, 0, strMessage);						
			
					MessageHelper.broadcastMessageUpdate(ChatCommand.context,
							command.answerTo, null, false);
					
					outTransfer.sendFile(encFile, command.getResourceString(R.string.chat_file_sending,
							encFile.getAbsolutePath(), command.answerTo));					
				}
			}
			else
			{
				MessageHelper.broadcastMessageUpdate(ChatCommand.context,
					command.answerTo, null, isInsert);
					
				String message = command.getResourceString(
							R.string.chat_file_sending, file.getAbsolutePath(),
							command.answerTo);
				
				outTransfer.sendFile(file, message);
				// Cleared so that the cleanup below never deletes the user's original file.
				encFile = null;
			}
			
			Logger.log("SendFileThread");	
			
			// Counts polling cycles spent in states other than negotiating or in progress.
			int errorTimeOutCounter = 0;
			boolean first = true;
			
			// Polls until the transfer reports done or full progress; a pass can also end the loop
			// early on cancel, refusal, error or timeout.
			while (!outTransfer.isDone() && outTransfer.getProgress() < 1.0)
			{
				Logger.log((new StringBuilder(
						"SendFileThread status (currentCycle):")).append(outTransfer.getStatus()).append("(" + errorTimeOutCounter + ")").toString());
				Logger.log("SendFileThread progress: " + outTransfer.getProgress());

                // A confirm result stored for this row id cancels the transfer; it is checked
                // again after the loop to set the cancelled status.
                if(ConfirmResults.hasConfirmResult(row_id))
                {
                    Logger.log((new StringBuilder("Transfer is cancelled rowid:")).append(row_id).toString());
                    outTransfer.cancel();
                    break;
                }

				if(outTransfer.getStatus() == org.jivesoftware.smackx.filetransfer.FileTransfer.Status.refused)
				{
					command.replyString(R.string.chat_file_transfer_refused);
                    break;
				}
				else if(outTransfer.getStatus() == org.jivesoftware.smackx.filetransfer.FileTransfer.Status.error)
				{
					command.sendReply(command.transferHelper.buildErrorMessage(outTransfer));
					break;
				}	
				if (outTransfer.getStatus() == org.jivesoftware.smackx.filetransfer.FileTransfer.Status.negotiating_transfer) {
					MessageHelper.broadcastDownloadProgress(ChatCommand.context, command.answerTo, row_id, 0, 0);
					errorTimeOutCounter = 0;
				} else if (outTransfer.getStatus() != org.jivesoftware.smackx.filetransfer.FileTransfer.Status.in_progress) {
					MessageHelper.broadcastDownloadProgress(ChatCommand.context, command.answerTo, row_id, 0, 0);
					errorTimeOutCounter++;
				}

				// On the first pass with progress above zero, the row moves to status 4 once and
				// the change is broadcast.
				if(first && outTransfer.getProgress() > 0)
				{
					first = false;
					connection.updateMessageStatus(row_id, 4);

					MessageHelper.broadcastMessageUpdate(ChatCommand.context, command.answerTo, null, false);
				}
				
				if(outTransfer.getProgress() > 0)
				{
					// Byte progress is broadcast on every pass that has any progress.
					MessageHelper.broadcastDownloadProgress(ChatCommand.context, command.answerTo, row_id, outTransfer.getBytesSent(), outTransfer.getFileSize());					
				}

				// Allows up to 30 one-second sleeps in non-progress states: the 31st such pass
				// makes the counter 31 and ends the loop with an error reply. A negotiating pass
				// resets the count to 0.
				if (errorTimeOutCounter <= 30)
				{
					Thread.sleep(1000);
					continue;
					
				}
				else
				{
					command.sendReply(command.transferHelper
							.buildErrorMessage(outTransfer));
					break;
				}
			}

			Logger.log((new StringBuilder("SendFileThread  transfer.getStatus():")).append(outTransfer.getStatus()).toString());

			Logger.log((new StringBuilder("SendFileThread transfer.getProgress():")).append(outTransfer.getProgress()).toString());
			Logger.log((new StringBuilder("SendFileThread XMPP_TRANSFER.isTransferCancelled(row_id):")).append(ConfirmResults.hasConfirmResult(row_id)).toString());
			
			// Final status is chosen in this order: cancellation first, then completion (status
			// complete or progress of at least 1.0), otherwise failure.
			if(ConfirmResults.hasConfirmResult(row_id))
			{
				connection.updateMessageStatus(row_id, 7);			
				Logger.log("Send Cancelled");

                // Removing the result keeps a later resend of this row, which reuses the row id,
                // from being cancelled at once.
                ConfirmResults.removeResult(row_id);
				
				if(resendState != null)
				{
					resendState.finished = true;
					resendState.status = -2;
				}
			}
			else if ((outTransfer.getStatus() == org.jivesoftware.smackx.filetransfer.FileTransfer.Status.complete)
					|| (outTransfer.getProgress() >= 1.0))
			{
				connection.updateMessageStatus(row_id, 2);
				Logger.log("Send Completed");
				
				if(resendState != null)
				{
					resendState.finished = true;
					resendState.status = 1;
				}
			}
			else
			{
				connection.updateMessageStatus(row_id, -1);

				if(resendState != null)
				{
					resendState.finished = true;
					resendState.status = -1;
				}
				Logger.log("Send Error");
			}
			
		} 
		catch (Exception ex) 
		{			
			// An exception marks the send as failed, and the cleanup and final broadcast below
			// still run.
			Log.e("vcChat", "Cannot send the file because an error occured during the process.", ex);
			if(resendState != null)
			{
				resendState.finished = true;
				resendState.status = -1;
			}
			// Only a row that was created or reused gets the failure status.
			if(row_id > 0)
			{
				connection.updateMessageStatus(row_id, -1);
			}
		}

		// The temp encrypted copy is deleted whether the send succeeded or failed, and deletion
		// errors are ignored.
		if(encFile != null)
		{
			try
			{
				encFile.delete();
				Logger.log(
						"Encrypted File is deleted:" + 
					encFile.getAbsolutePath());
			}
			catch(Exception ex)
			{
				
			}			
		}
		
		// This last broadcast runs on every path that reaches here, so the UI picks up the final
		// status.
		MessageHelper.broadcastMessageUpdate(ChatCommand.context,
				command.answerTo, null, false);    

		connection.close();
	}
}
