package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class QTextPopupListener implements DialogInterface.OnClickListener {
	final QTextAction action;
	QTextPopupListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		// A failed send is only logged. The dialog still closes.
		try {
			action.sendMessage();
		}
		catch (Exception ex)
		{
			Logger.log("Popup Error:"+ex.getMessage());
		}
	}
}
