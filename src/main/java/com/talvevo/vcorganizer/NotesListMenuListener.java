package com.talvevo.vcorganizer;

/** Anonymous listener for the list menu popup action. */
class NotesListMenuListener implements PopupItemActionListener {

	final TitlesFragmentNotes fragment;

	NotesListMenuListener(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
		// pos is ignored and actionId goes straight to handleMenuItem. Any exception is dropped
		// silently.
		try {
			fragment.handleMenuItem(actionId);
		} catch (Exception e) {
		}
	}
}
