/*
 * Handles the event's send-options list by index: 0 emails the share text with no preset
 * recipients, 1 starts group selection with 2, and 2 opens link-contact editing for the event row.
 * The dialog is dismissed after the action or after a failure. On failure, a short "failed" toast
 * also appears if the activity is still attached.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

class ContentEventOptionsDialogListener implements DialogInterface.OnClickListener {
    final ContentEvent event;

    ContentEventOptionsDialogListener(ContentEvent event) {
        this.event = event;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        try {
            if (item == 0) {
                AppUtils.sendEmail(event.getActivity(), (String[]) null, event.shareInfo);
            } else if (item == 1) {
                event.startGroupSelect(2);
            } else if (item == 2) {
                LinkUtils.startLinkContactsEdit(event.getActivity(), 4, event.rowId, 1, event.shareInfo);
            }
            dialog.dismiss();
        } catch (Exception ex) {
            dialog.dismiss();
            if (event.getActivity() != null) {
                Toast.makeText(event.getActivity(), R.string.failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
