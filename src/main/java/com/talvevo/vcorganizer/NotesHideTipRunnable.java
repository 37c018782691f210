package com.talvevo.vcorganizer;

/** Anonymous Runnable that hides the tip view. */
final class NotesHideTipRunnable implements Runnable {

	final TitlesFragmentNotes fragment;

	NotesHideTipRunnable(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void run() {
		// Only hides the tip view. This runnable starts no reload itself.
		fragment.hideTip();
	}
}
