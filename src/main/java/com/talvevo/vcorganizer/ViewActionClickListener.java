/*
 * Opens the detail screen's edit popup, passing along the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ViewActionClickListener implements View.OnClickListener {
	final VCContactdetail detail;

	ViewActionClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(View view) {
		detail.showEditPopup(view);
	}
}
