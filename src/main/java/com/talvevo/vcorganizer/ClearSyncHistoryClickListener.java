/*
 * Sends every click to VCSettings.confirmClearSyncHistory. Besides the settings reference, this
 * class holds no state.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ClearSyncHistoryClickListener implements View.OnClickListener {
	final VCSettings settings;
	ClearSyncHistoryClickListener(VCSettings settings)
	{
		this.settings = settings;
	}
	public void onClick(View view)
	{
		settings.confirmClearSyncHistory();
	}
}
