/*
 * Opens the AttachmentUtils attachment menu for the contact screen's activity, anchored on the
 * clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentContactActionClickListener implements View.OnClickListener {
    final ContentContact contact;
    ContentContactActionClickListener(ContentContact contact) {
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        AttachmentUtils.showAttachmentMenu(contact.getActivity(), v);
    }
}
