package com.talvevo.vcorganizer;

import android.view.View;

class CloseClickListener5 implements View.OnClickListener {

	final VCTaskpad taskpad;

	CloseClickListener5(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onClick(View v) {
		// finish() only schedules the close, so the sync setup below still runs.
		taskpad.finish();
		taskpad.setupSyncIfSupported();
	}
}
