/*
 * Any button pressed in the dialog makes the quick text action send its message.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class QTextSendListener implements DialogInterface.OnClickListener {
	final QTextAction action;
	QTextSendListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		try {
			action.sendMessage();
		}
		catch (Exception ex)
		{
			// A send failure is only logged, so the user sees no message.
			Logger.log("Popup Error:"+ex.getMessage());
		}
	}
}
