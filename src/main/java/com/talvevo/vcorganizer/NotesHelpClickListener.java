/*
 * Opens the help page from the notes screen's activity when the help icon is tapped.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for the help icon. */
class NotesHelpClickListener implements View.OnClickListener {

	final TitlesFragmentNotes fragment;

	NotesHelpClickListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onClick(View v) {
		AppUtils.openHelpPage(fragment.getActivity());
	}
}
