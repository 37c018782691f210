/*
 * Click handler that returns the ReportShow's current id and name to the calling activity as a
 * RESULT_OK result, then finishes the screen.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class ReportSelectListener implements View.OnClickListener 
{
	final ReportShow owner;
	
	ReportSelectListener(ReportShow parent)
	{
		owner = parent;
	}
	
	@Override
	public void onClick(View arg0) 
	{
		Bundle bundle = new Bundle();
		Intent mIntent = new Intent();  
		// The attached bundle is empty; the two extras below carry the selection.
		mIntent.putExtras(bundle);
		mIntent.putExtra("selected_id", owner.id);
		mIntent.putExtra("selected_name", owner.name);
		owner.setResult(Activity.RESULT_OK, mIntent);
		owner.finish();
	}
}
