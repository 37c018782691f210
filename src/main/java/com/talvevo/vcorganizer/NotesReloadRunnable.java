package com.talvevo.vcorganizer;

/** Anonymous Runnable that hides the tip view. */
final class NotesReloadRunnable implements Runnable {

	final TitlesFragmentNotes fragment;

	NotesReloadRunnable(TitlesFragmentNotes f) {
		this.fragment = f;
	}

	@Override
	public void run() {
		// Only hides the tip view. This runnable starts no reload itself.
		fragment.hideTip();
	}
}
