/*
 * Back button listener for the link pad that returns the edited links to the caller and closes the
 * screen.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class LinkpadBackListener implements View.OnClickListener {

    final VCLinkpad linkpad;

    LinkpadBackListener(VCLinkpad vcLinkpad) {
        this.linkpad = vcLinkpad;
    }

    public void onClick(View arg0) {
        try {
            String links = LinkUtils.getLinksFromBuffer(linkpad.linkItems);
            // Only a changed link list sets RESULT_OK with a "LINKS" extra. When the list is
            // unchanged, no result is set, so the caller gets the default cancelled result.
            if (!AppUtils.isEqualNullSafe(links, linkpad.linksText)) {
                Bundle bundle = new Bundle();
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                mIntent.putExtra("LINKS", links);
                linkpad.setResult(Activity.RESULT_OK, mIntent);
            }
            linkpad.finish();
            linkpad.applySlideTransition();
        } catch (Exception e) {
            Logger.log("Back Error:" + e.getMessage());
        }
    }
}
