/*
 * Finishes IconSelect on click, with no enter animation and a fade-out exit animation applied
 * right after finish.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class IconSelectCloseListener implements View.OnClickListener{
	
	final IconSelect activity;
	
	IconSelectCloseListener(IconSelect _activity){
		activity = _activity;
	}

	@Override
	public void onClick(View v) {
		
		activity.finish();
		activity.overridePendingTransition(0, R.anim.fade_out);
		
	}

}
