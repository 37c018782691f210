/*
 * Clears the widget's icon when the dialog button is pressed, by storing an empty value and then
 * redrawing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ClearDialogListener implements DialogInterface.OnClickListener {
	final QTextAction action;
	ClearDialogListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(DialogInterface dialog, int which) {
		action.widgetData.setIcon("");
		action.updateIcon();
	}
}
