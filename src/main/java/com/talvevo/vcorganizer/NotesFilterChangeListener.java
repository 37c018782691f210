package com.talvevo.vcorganizer;

/** Anonymous listener for filter popup action. */
class NotesFilterChangeListener implements PopupItemActionListener {

	final TitlesFragmentNotes fragment;

	NotesFilterChangeListener(TitlesFragmentNotes f) {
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
