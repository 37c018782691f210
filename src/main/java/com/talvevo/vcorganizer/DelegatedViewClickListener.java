/*
 * Hands each click to AttachmentUtils to show the attachment menu, passing the detail screen and
 * the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DelegatedViewClickListener implements View.OnClickListener {
	final VCContactdetail detail;

	DelegatedViewClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(View view) {
		AttachmentUtils.showAttachmentMenu(detail, view);
	}
}
