package com.talvevo.vcorganizer;

import android.view.View;

class QTextChangeIconClickListener implements View.OnClickListener {
	final QTextAction action;
	QTextChangeIconClickListener(QTextAction action) {
		this.action = action;
	}

	public void onClick(View v) {
		// Opens icon selection, the same action as QTextUploadIconClickListener.
		action.selectIcon();
	}
}
