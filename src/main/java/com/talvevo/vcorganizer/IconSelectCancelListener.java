/*
 * Closes the IconSelect activity on click without setting a result or a transition.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class IconSelectCancelListener implements View.OnClickListener{
	
	final IconSelect activity;
	
	IconSelectCancelListener(IconSelect _activity){
		
		activity = _activity;
		
	}

	@Override
	public void onClick(View v) {
		
		activity.finish();
		
	}

}
