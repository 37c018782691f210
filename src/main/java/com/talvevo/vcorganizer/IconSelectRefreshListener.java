package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Click handler that only opens the activity's filter dialog.
 */
class IconSelectRefreshListener implements View.OnClickListener {

	final IconSelect activity;
	
	IconSelectRefreshListener(IconSelect _activity){
		
		activity = _activity;
		
	}
	
	@Override
	public void onClick(View v) {
		
		activity.showFilterDialog();
		
	}

}
