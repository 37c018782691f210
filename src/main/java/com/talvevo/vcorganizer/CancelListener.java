package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Calls finish() on the WidgetDialog passed in whenever the dialog this listener is registered on
 * is cancelled.
 */
class CancelListener implements DialogInterface.OnCancelListener
{
	final WidgetDialog dialog;
	CancelListener(WidgetDialog d)
	{
		dialog = d;
	}
	
	public void onCancel(DialogInterface dInterface) {
		dialog.finish();
	}
}
