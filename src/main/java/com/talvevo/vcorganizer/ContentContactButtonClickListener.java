/*
 * Shows the contact screen's add menu, anchored on the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentContactButtonClickListener implements View.OnClickListener {
    final ContentContact contact;
    ContentContactButtonClickListener(ContentContact contact) {
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        contact.showAddMenu(view);
    }
}
