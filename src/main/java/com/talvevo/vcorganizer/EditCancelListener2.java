package com.talvevo.vcorganizer;

import android.view.View;

class EditCancelListener2 implements View.OnClickListener {
	final QTextAction action;
	EditCancelListener2(QTextAction action) {
		this.action = action;
	}

	public void onClick(View v) {
		// Leaves the editor without saving the widget.
		action.finish();
	}
}
