/*
 * Closes the taskpad when the view is clicked, calling finish before it applies the slide
 * transition.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskpadCloseClickListener implements View.OnClickListener {

	final VCTaskpad taskpad;

	TaskpadCloseClickListener(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onClick(View v) {
		taskpad.finish();
		taskpad.applySlideTransition();
	}
}
