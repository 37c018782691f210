package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.EditText;

class QTextSearchClickListener implements View.OnClickListener {
	final QTextAction action;
	final EditText input;
	QTextSearchClickListener(QTextAction action, EditText input) {
		this.action = action;
		this.input = input;
	}

	public void onClick(View v) {
		// The search button filters the contact list by the typed text. Any error is swallowed.
		try {
			String contact = input.getText().toString();
			action.contactAdapter.applyFilter(contact, true);
		}
		catch(Exception ex)
		{}

	}
}
