/*
 * Shows a dialog in the custom newdialog style whose only content is a wrap-content ProgressBar.
 * It is created and displayed in one static call.
 */
package com.talvevo.vcorganizer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class WaitDialog extends Dialog {

	public WaitDialog(Context context) {
		super(context, R.style.newdialog);
	}

	/**
	 * The short form gives a dialog that cannot be cancelled and has no cancel listener.
	 */
	public static WaitDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static WaitDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		WaitDialog dialog = new WaitDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.addContentView(new ProgressBar(context),new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The dialog is already visible when it is returned, so the caller must keep the reference
		// to dismiss it.
		dialog.show();

		return dialog;
	}
}
