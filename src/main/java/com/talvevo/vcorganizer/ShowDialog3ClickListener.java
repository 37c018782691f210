/*
 * Calls showDialog with id 3 on the settings activity, which creates that managed dialog or reuses
 * it.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShowDialog3ClickListener implements View.OnClickListener {
	final VCSettings settings;
	ShowDialog3ClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		settings.showDialog(3);
	}
}
