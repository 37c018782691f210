package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Delegates to editLinks; exceptions from it are not caught here.
 */
class EditButtonListener implements View.OnClickListener {
	final VCContactdetail activity;
	
	EditButtonListener(VCContactdetail activity2) {
		activity = activity2;
	}

	@Override
	public void onClick(View v) {		
		activity.editLinks();
	}
}
