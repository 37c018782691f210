/*
 * Handles a tap on an icon by adding its path to history and returning it in the "FILE" extra with
 * RESULT_OK to whatever started IconSelect. The activity then finishes.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class IconItemClickListener implements AdapterView.OnItemClickListener {
	
	final IconSelect activity;
	
	IconItemClickListener(IconSelect _activity){
			
			activity = _activity;
			
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		String iconPath = activity.adapter.getPath(position);

		IconManager.addToHistory(activity, iconPath);
		
		Bundle b = new Bundle();
		Intent iconSelRt = new Intent();
		b.putString("FILE", iconPath);
		iconSelRt.putExtras(b);
		activity.setResult(Activity.RESULT_OK, iconSelRt);
		activity.finish();
	}

}
