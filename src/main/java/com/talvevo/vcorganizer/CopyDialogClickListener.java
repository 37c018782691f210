/*
 * Dialog item handler that copies the stored text to the clipboard through the owning long-click
 * listener's activity; any failure is swallowed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CopyDialogClickListener
implements DialogInterface.OnClickListener
{
    final CopyLongClickListener owner;
    final String tag;

    CopyDialogClickListener(CopyLongClickListener owner, String tag)
    {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            AppUtils.copyToClipboard(owner.activity, tag);
        } catch (Exception e) {
        }
    }
}
