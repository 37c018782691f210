package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Calls finish() on the WidgetDialog passed in whenever the dialog this listener is registered on
 * is dismissed.
 */
class DismissListener implements DialogInterface.OnDismissListener
{
	final WidgetDialog dialog;
	DismissListener(WidgetDialog d)
	{
		dialog = d;
	}
	public void onDismiss(DialogInterface dInterface) {
		dialog.finish();
			
	}
}
