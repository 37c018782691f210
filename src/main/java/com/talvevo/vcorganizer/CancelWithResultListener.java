/*
 * On click, sets result code 5 with an empty Intent and finishes IconSelect, so no file path is
 * returned.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;
import android.view.View;

class CancelWithResultListener implements View.OnClickListener{
	
	final IconSelect activity;
	
	CancelWithResultListener(IconSelect _activity){
		
		activity = _activity;
		
	}

	@Override
	public void onClick(View v) {
		
		Intent iconSelRt = new Intent();
		activity.setResult(5, iconSelRt);
		activity.finish();
	}

}
