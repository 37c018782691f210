package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * The alert's only button just closes it.
 */
class AlertOkListener implements DialogInterface.OnClickListener {
    final VCCategory category;

    AlertOkListener(VCCategory category) {
        this.category = category;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
