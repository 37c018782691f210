/*
 * On a click, opens the event pad's category picker, but only while the pad is editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventpadCategoriesClickListener implements View.OnClickListener {
final VCEventpad eventpad;
EventpadCategoriesClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		if (eventpad.isEditable)
			eventpad.openCategoryPicker();
	}
}
