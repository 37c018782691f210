/*
 * Checkbox handler that marks the event modified and sets the eventpad's all-day mode to the box's
 * new checked state.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {
final VCEventpad eventpad;
CheckBoxClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		try{
			// If the view is not a CheckBox, the cast throws before any flag is set, and the
			// exception is ignored.
			CheckBox cb = (CheckBox) v;
			eventpad.isModified = true;
			eventpad.isEventModified = true;
			this.eventpad.setAllDayEvent(cb.isChecked());
		} catch (Exception e) {
			
	    }
	}
}
