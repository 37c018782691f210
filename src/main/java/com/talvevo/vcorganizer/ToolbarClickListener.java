/*
 * On click, asks the optional menu listener to refresh, then shows the action bar's popup menu
 * anchored to the clicked view. Errors are ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ToolbarClickListener  implements View.OnClickListener {
    final ActionBar owner;

	ToolbarClickListener(ActionBar owner) {
        this.owner = owner;
	}
	
	public void onClick(View v) {
		 try {
			 // Called before showAtAnchor, so whatever onRefresh changes is done before the popup
			 // appears.
			 if (owner.menuListener != null) owner.menuListener.onRefresh();

			 owner.popupMenu.showAtAnchor(v);
			 
		} catch (Exception ex) {
		}
	}	

}
