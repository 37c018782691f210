package com.talvevo.vcorganizer;

import android.view.View;

class QTextUploadIconClickListener implements View.OnClickListener {
	final QTextAction action;
	QTextUploadIconClickListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(View v) {
		// Opens icon selection, the same action as QTextChangeIconClickListener.
		action.selectIcon();
	}
}
