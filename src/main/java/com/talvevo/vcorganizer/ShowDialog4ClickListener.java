/*
 * Calls showDialog with id 4 on the settings activity, which creates that managed dialog or reuses
 * it.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShowDialog4ClickListener implements View.OnClickListener {
	final VCSettings settings;
	ShowDialog4ClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		settings.showDialog(4);
	}
}
