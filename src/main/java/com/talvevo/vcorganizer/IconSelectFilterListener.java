/*
 * On any click, asks the IconSelect screen it holds to show its filter dialog.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class IconSelectFilterListener implements View.OnClickListener {

	final IconSelect activity;
	
	IconSelectFilterListener(IconSelect _activity){
		
		activity = _activity;
		
	}
	
	@Override
	public void onClick(View v) {
		
		activity.showFilterDialog();
		
	}

}
