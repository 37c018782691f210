/*
 * Refresh listener that rebuilds the link pad's action menu each time onRefresh fires.
 */
package com.talvevo.vcorganizer;

class LinkpadCallback implements OnRefreshListener {

    final VCLinkpad linkpad;

    LinkpadCallback(VCLinkpad notepad1) {
        this.linkpad = notepad1;
    }

    @Override
    public void onRefresh() {
        linkpad.buildActionMenu();
    }
}
