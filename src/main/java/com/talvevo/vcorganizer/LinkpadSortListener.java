/*
 * Sort choice listener that maps the picked position through sortOrder to a sort state. It stores
 * the state in the shared LinkUtils.defaultLinkState, persists it under "link_sortby" as text, and
 * reloads the list.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class LinkpadSortListener implements DialogInterface.OnClickListener {
    final int[] sortOrder;
    final VCLinkpad linkpad;

    LinkpadSortListener(VCLinkpad vcLinkpad, int[] sortOrder) {
        this.linkpad = vcLinkpad;
        this.sortOrder = sortOrder;
    }

    public void onClick(DialogInterface dialog, int item) {
        try {
            // Example: with sortOrder {3, 1}, picking item 1 stores 1 and saves the text "1".
            LinkUtils.defaultLinkState = sortOrder[item];
            linkpad.database.setValue("link_sortby", "", Integer.toString(LinkUtils.defaultLinkState));
            linkpad.fillData(true);
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
