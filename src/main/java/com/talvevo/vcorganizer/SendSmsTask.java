/*
 * Sends one text to several numbers in the background, then records each copy that was sent in the
 * phone's sent messages. doInBackground takes the message and a semicolon-separated number list,
 * sends to each non-empty number and notes the indexes that failed. onPostExecute then writes a
 * sent entry for each number that did not fail and shows a toast.
 */
package com.talvevo.vcorganizer;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;

class SendSmsTask extends AsyncTask  {
	final QTextAction action;
	String message = null;
	String numbers = null;
	/**
	 * Indexes into the split number list, shared by both phases so that numbers which failed are
	 * not recorded.
	 */
	private final java.util.Set<Integer> failedIdx = new java.util.HashSet<Integer>();

	SendSmsTask(QTextAction action) {
		this.action = action;
	}

protected String sendSms(String... str) {
	try
	{
		Logger.log("SendSMSTask doInBackground");
		message=str[0];
		numbers=str[1];
		// busy is false while sending and becomes true only if the whole loop finishes;
		// onPostExecute records nothing otherwise.
		action.busy=false;
		PendingIntent pi = PendingIntent.getBroadcast(action, 0,new Intent(action.smsSentAction), 0);
		ArrayList<PendingIntent> piArr = new ArrayList<PendingIntent>();
		piArr.add(pi);
		SmsManager smsMgr=SmsManager.getDefault();
		// Example: "123; 456;" splits into "123" and " 456", because split drops trailing empty
		// strings; the loop then trims the second to "456".
		String[] numberArr = numbers.split(";");
		// The text is split once, and the same parts go to every number. piArr holds the single
		// smsSentAction broadcast.
		ArrayList<String> parts = smsMgr.divideMessage(message);
		Logger.log("displayMessage parts size: " + parts.size());
		for (int i = 0; i<numberArr.length;i++)
		{
			try {
				String number = numberArr[i];
				if (number != null)
					number=number.trim();
				if (!AppUtils.isNullOrEmpty(number)) {
					Logger.log("displayMessage sending to: " + number);
					Logger.log("displayMessage sending message.length(): " + message.length());
					smsMgr.sendMultipartTextMessage(number, null, parts, piArr, null);
				}
			}
			catch(Exception ex)
			{
				Logger.log("displayMessage sending error: " + ex.getMessage());
				failedIdx.add(i);
			}
			// Pauses 100 ms after each number, including skipped and failed ones.
			Thread.sleep(100);
		}
		action.busy=true;
	}
	catch (Exception ex)
	{
		Logger.log("SetItemDeleteRows Error:"+ex.getMessage());
	}
	return null;
}

/**
 * A callback method, invoked after doInBackground method has returned the result.
 *
 * @param result result returned from doInBackground method
 */
protected void handleSendResult(String result) {

	try {
		Logger.log("SendSMSTask onPostExecute: "+action.busy);
		if (action.busy) {
			String[] numberArr = numbers.split(";");
			ContentValues values = new ContentValues();

			for (int i = 0; i < numberArr.length; i++) {
				try {
					String number = numberArr[i];
					if (number != null)
						number = number.trim();
					// The split and trim repeat those of the send loop, so index i names the same
					// number in both phases.
					if (!AppUtils.isNullOrEmpty(number) && !failedIdx.contains(i)) {
						try {
							Logger.log("adding to content://sms/sent");
							values.clear();
							values.put("address", number);
							values.put("body", message);
							values.put("read", true);
							action.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
							Logger.log("content added");
						} catch (Exception ex) {
							Logger.log("SendSMSTask onPostExecute add //sms/sent error: " + ex.getMessage());
						}
					}
				} catch (Exception ex) {
					Logger.log("SendSMSTask onPostExecute sending error: " + ex.getMessage());
				}
			}
			Toast.makeText(action, action.getString(R.string.message_title_sent) + "\n" + message, Toast.LENGTH_SHORT).show();
		}
	}
	catch (Exception ex)
	{
		Logger.log("onPostExecute Error:"+ex.getMessage());
	}
}

@Override
protected Object doInBackground(Object[] params) {
	// Copies the Object parameters into a String array; index 0 is the message and index 1 the
	// numbers.
	return sendSms(java.util.Arrays.copyOf(params, params.length, String[].class));
}

@Override
protected void onPostExecute(Object result) {
	handleSendResult((String)result);
}
}
