/*
 * Wraps one toggle view so callers need not know whether it is a Switch or a CheckBox. The
 * constructor picks one type and fills only that field, and every method branches on useSwitch.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

public class ConnectionSwitch
{
	private CheckBox checkBox;
	private Switch switchView;
	
	private boolean useSwitch = true;
	
	public ConnectionSwitch(View view, int resId)
	{
		// Falls back to a CheckBox where Switch is unavailable
		try {
			// This throws when the class is absent, and the cast below throws when the view is not
			// a Switch; in either case the same view is treated as a CheckBox instead.
			Class.forName("android.widget.Switch");
			switchView = (Switch)view.findViewById(resId);
			useSwitch = true;
		} catch (Exception e) {
			useSwitch = false;
			checkBox = (CheckBox)view.findViewById(resId);
		}
	}
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
	{
		if(useSwitch)
			switchView.setOnCheckedChangeListener(listener);
		else
			checkBox.setOnCheckedChangeListener(listener);
	}
	
	public void setChecked(boolean checked)
	{
		if(useSwitch)
			switchView.setChecked(checked);
		else
			checkBox.setChecked(checked);
	}
	
	public boolean isChecked()
	{
		if(useSwitch)
			return switchView.isChecked();
		else
			return checkBox.isChecked();
	}
}
