/*
 * Toggles the contact's favorite flag, reading the current state from the icon's tag. A tag of
 * "True" switches to the outline icon and stores false; any other tag switches to the filled icon
 * and stores true. The contact tab is reopened afterwards. Errors, such as a null tag, are logged.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentContactFavoriteClickListener implements View.OnClickListener {
    final ContentContact contact;

    ContentContactFavoriteClickListener(ContentContact contact) {
        this.contact = contact;
    }

    @Override
    public void onClick(View view) {
        try {
            Logger.log("imgFavorite setOnClickListener");
            String tagNo = contact.favIcon.getTag().toString();
            if (tagNo.compareTo("True") == 0) {
                contact.favIcon.setImageResource(R.drawable.start_white);
                contact.favIcon.setTag("False");
                contact.database.setFavorite("contacts", contact.contactId, false);
            } else {
                contact.favIcon.setImageResource(R.drawable.start_white_full);
                contact.favIcon.setTag("True");
                contact.database.setFavorite("contacts", contact.contactId, true);
            }
            contact.openContactTab();
        } catch (Exception ex) {
            Logger.log("imgFavorite setOnClickListener Error:" + ex.getMessage());
        }
    }
}
