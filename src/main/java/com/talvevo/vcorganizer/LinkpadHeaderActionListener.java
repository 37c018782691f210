/*
 * Forwards a header range selection to the link pad's handleMenuItem with the position, ignoring
 * rowId; plain item selections do nothing.
 */
package com.talvevo.vcorganizer;

class LinkpadHeaderActionListener implements OnItemActionListener {
    final VCLinkpad linkpad;

    LinkpadHeaderActionListener(VCLinkpad vcLinkpad) {
        this.linkpad = vcLinkpad;
    }

    @Override
    public void onItemSelected(int position) {
    }

    @Override
    public void onItemRangeSelected(int rowId, int position) {
        linkpad.handleMenuItem(position);
    }

}
