/*
 * Opens a favorites dialog on long press, but only for strings IconManager treats as icon indices.
 * In the All and History views it offers to add the icon; in any other view it offers removal.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class IconLongClickListener implements AdapterView.OnItemLongClickListener {

	final IconSelect activity;
	
	IconLongClickListener(IconSelect _activity){
		activity = _activity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		
		String iconPath = activity.adapter.getPath(position);

		if (IconManager.isValidIconIndex(iconPath)) {
			
			//not available on custom icons
			if (IconManager.defaultType == IconManager.typeAll || IconManager.defaultType == IconManager.typeHistory) {
				
				activity.showAddFavoriteDialog(iconPath);
				
			} else {
				
				activity.showRemoveFavoriteDialog(iconPath);
				
			}	
			
		}	
		
		// Reported as consumed only when a favourite dialog was shown.
		return IconManager.isValidIconIndex(iconPath);
		
	}

}
