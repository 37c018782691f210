/*
 * Opens the contact screen's share menu, anchored on the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentContactViewClickListener implements View.OnClickListener {
    final ContentContact contact;

    ContentContactViewClickListener(ContentContact contact) {
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        contact.showShareMenu(v);
    }
}
