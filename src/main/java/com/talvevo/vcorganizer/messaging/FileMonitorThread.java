/*
 * Watches one incoming Smack file transfer on its own thread and mirrors its progress in the chat
 * store and the UI. Before polling, it records the received item as a chat message, inserting a
 * new row when no row id was given, and broadcasts the change. It then polls the transfer once a
 * second, broadcasting byte progress and stopping if ConfirmResults holds a cancel entry for the
 * row. When polling ends it sets the final message status, decrypting the download into a second
 * file when one is given. On some failures it also sends an error chat message.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.talvevo.vcorganizer.AttachmentRequest;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.SyncSessionManager;

import java.io.File;

@SuppressLint("NewApi")
class FileMonitorThread extends Thread {
	org.jivesoftware.smackx.filetransfer.IncomingFileTransfer transfer;
	File saveTo;
	String requestor;
	long rowId;
	String requestorJid;
	final XmppFileManager chatManager;
	/**
	 * A null value means saveTo is kept as the final file with no decryption step.
	 */
	File decryptTo;
	/**
	 * Key material handed to AesCrypto only when decryptTo is set.
	 */
	String secret;
	
	FileMonitorThread(XmppFileManager chatManager, org.jivesoftware.smackx.filetransfer.IncomingFileTransfer transfer, File saveTo, String requestor, long row_id, File decryptTo, String secret) {
		this.chatManager = chatManager;
		this.transfer = transfer;
		this.saveTo = saveTo; 
		this.requestor = requestor;
		this.rowId = row_id;
		// Derived once here from requestor; every status broadcast and buddy update below is keyed
		// by this id.
		this.requestorJid = MessageHelper.getUserId(this.requestor);
		this.decryptTo = decryptTo;
		this.secret = secret;
	}
	
	@Override
	public void run() {
		try {
			double percents;
			int nbSameCount = 0;

			Logger.log("FileMonitorThread run");
			Logger.log("FileMonitorThread saveTo:" + saveTo);
			Logger.log("FileMonitorThread transfer:" + transfer);
			Logger.log("FileMonitorThread requestor:" + requestor);

			String textMsg = "";
			saveTo.getName();

			// The notice text depends on the file type: voice and image files get fixed strings,
			// and anything else appends the name, e.g. "<file_received>: report.pdf".
			if(SyncSessionManager.isVoiceFile(saveTo.getName()))
				textMsg = chatManager.context.getString(R.string.have_voice_message);
			else if(MessageHelper.isImageFile(saveTo.getName()))
				textMsg = chatManager.context.getString(R.string.image_received);
			else
				textMsg = chatManager.context.getString(R.string.file_received) + ": " + saveTo.getName();

			// A negative id means no message row exists yet, so one is inserted with syncType 5
			// and its returned id replaces rowId for all later updates. Otherwise the existing row
			// is reset to status 0.
			if (rowId < 0) {
				AttachmentRequest attachmentRequest = new AttachmentRequest();
				attachmentRequest.syncType = 5;
				attachmentRequest.message = textMsg;
				attachmentRequest.strFile = saveTo.getAbsolutePath();
				attachmentRequest.rowId = -1;
				long newRowId = chatManager.chatSession.insertMessage(requestorJid, chatManager.connectionManager.getUserId(), attachmentRequest, 0);
				rowId = newRowId;
			}
			else chatManager.chatSession.updateMessageStatus(rowId, 0);

			MessageHelper.updateBuddyLastMessage(chatManager.chatSession, rowId, requestorJid, 0, textMsg);
			
			MessageHelper.broadcastMessageUpdate(chatManager.context, requestorJid, null, true);
			percents = 0;
			int currentCycle = 0;
			boolean firstProgress = true;
			while (transfer.isDone() == false) {
				Logger.log("FileMonitorThread percents (currentCycle): " + percents + " (" + currentCycle + ")");

				// Cancellation is checked before status, so a cancel takes effect within one poll;
				// breaking leaves the row to be marked after the loop.
				if(ConfirmResults.hasConfirmResult(rowId)) {
					Logger.log("Transfer is cancelled rowid:" + rowId);
					transfer.cancel();
					break;
				}

				if (transfer.getStatus().equals(org.jivesoftware.smackx.filetransfer.FileTransfer.Status.in_progress) == true) {
					// Status 5 is written only on the first poll that sees in_progress, so the
					// store and UI are not rewritten every second.
					if(firstProgress) {
						chatManager.chatSession.updateMessageStatus(rowId, 5);
						MessageHelper.broadcastMessageUpdate(chatManager.context, requestorJid, null, true);
						firstProgress = false;
					}

					MessageHelper.broadcastDownloadProgress(chatManager.context, requestorJid, rowId, transfer.getAmountWritten(), transfer.getFileSize());
					// Truncates the percentage to two decimals: progress 0.12345 becomes 1234.5,
					// then 1234, then 12.34. The value is only logged.
					percents = (transfer.getProgress() * 10000);
					percents = ((int) percents);
					percents = percents / 100.0;
					// 0 percent means no progress
					if (percents == 0.0) {
						currentCycle++;
					}
				} else if(transfer.getStatus().equals(org.jivesoftware.smackx.filetransfer.FileTransfer.Status.error)) {
					// On error the row is marked -1, the peer gets an error message and the
					// partial file is removed. The return also skips the final broadcast at the
					// end of run.
					chatManager.chatSession.updateMessageStatus(rowId, -1);
					MessageHelper.broadcastMessageUpdate(chatManager.context, requestorJid, null, false);
					chatManager.sendChatMessage(chatManager.buildErrorMessage(transfer));
					if(saveTo.exists()) saveTo.delete();
					
					return;
				} else {
					MessageHelper.broadcastDownloadProgress(chatManager.context, requestorJid, rowId, 0, 0);
					currentCycle++;
				}

				// currentCycle of no progress have reached the limit, stop monitoring
				if (currentCycle > 30) {
					// currentCycle is never reset, so 31 polls in total with zero progress or a
					// status other than in_progress end the wait. These polls need not be in a
					// row.
					break;
				}
				Thread.sleep(1 * 1000);
			}

			// A cancel entry takes priority over the transfer status, and it is removed so this
			// row id is no longer treated as cancelled.
			if(ConfirmResults.hasConfirmResult(rowId)) {
				chatManager.chatSession.updateMessageStatus(rowId, 7);
				Logger.log("Send Cancelled");
				ConfirmResults.removeResult(rowId);
			} else if (transfer.getStatus().equals(org.jivesoftware.smackx.filetransfer.FileTransfer.Status.complete)) {
				// Transfer is complete
				if (transfer.getFileSize() != transfer.getAmountWritten()) { // bytes receive doesn't match total bytes
					// A complete status with a byte count that differs from the file size is still
					// treated as failure.
					Logger.log("FileMonitorThread transfer failed, bytes received doesn't match total file size");
					chatManager.chatSession.updateMessageStatus(rowId, -1);
				} else {
					// Decrypting the file if it is encrypted
					boolean decrypt = true;
					// Status 17 is shown while decrypting. The encrypted download is deleted only
					// after decryption succeeds, so on failure it stays on disk.
					if(decryptTo != null) {
						AesCrypto aesCrypto = new AesCrypto(secret);
						chatManager.chatSession.updateMessageStatus(rowId, 17);
						MessageHelper.broadcastMessageUpdate(chatManager.context, requestorJid, null, false);
						decrypt = aesCrypto.decryptFile(chatManager.context, requestorJid, rowId, saveTo.getAbsolutePath(), decryptTo.getAbsolutePath());

						if(decrypt) saveTo.delete();
					}

					// decrypt stays true when no decryption was needed, so unencrypted files reach
					// this success path too.
					if(decrypt) {
						if(decryptTo == null) {
							chatManager.chatSession.updateMessageStatus(rowId, 3);
							// Non-voice files trigger a media scan of the external storage root so
							// other apps can see them.
							if(!SyncSessionManager.isVoiceFile(saveTo.getName()))
								chatManager.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
						} else {
							// The message's msg_file column is switched to the decrypted copy,
							// since the encrypted file was just deleted.
							chatManager.chatSession.updateColumn("im_message", rowId, "msg_file", decryptTo.getAbsolutePath());
							chatManager.chatSession.updateMessageStatus(rowId, 3);
							if(!SyncSessionManager.isVoiceFile(decryptTo.getName()))
								chatManager.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
						}

						Logger.log("FileMonitorThread transfer complete");
					} else {
						Logger.log("FileMonitorThread transfer failed, failed to decrypt file");
						chatManager.chatSession.updateMessageStatus(rowId, -1);
					}
				}
			}
			else {
				// Reached when the cycle limit ended polling or the transfer finished in a state
				// other than complete.
				chatManager.chatSession.updateMessageStatus(rowId, -1);
				Logger.log("FileMonitorThread transfer failed !!!");
				chatManager.sendChatMessage(chatManager.buildErrorMessage(transfer));
			}
		} catch (Exception e) {
			// Any exception in the steps above lands here, and the peer receives the error string
			// with the exception's message.
			Log.e("vcChat", "Cannot send the file because an error occured during the process.", e);
			chatManager.sendStringResource(R.string.chat_file_transfer_error, e.getMessage());
		}

		// Runs after every path except the early return on transfer error.
		MessageHelper.broadcastMessageUpdate(chatManager.context, requestorJid, null, false);
	}

}
