/*
 * Turns a pick in the reset list into a confirmation request. Each of the six items maps to a
 * reset code and a prompt made from its string resource plus a question mark, and then the list
 * dialog is closed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ResetChoiceDialogListener implements DialogInterface.OnClickListener {

    final VCSettings settings;
    ResetChoiceDialogListener(VCSettings settings){
        this.settings=settings;
    }
    public void onClick(DialogInterface dialog, int item) {
        try {
            // List order differs from code order: 0 all gives -1, 1 notes gives 3, 2 tasks gives
            // 1, 3 events gives 0, 4 contacts gives 2 and 5 categories gives 4. Reordering the
            // list items requires changing this table to match.
            switch (item){
            case 0:
                settings.confirmAction(-1,
                        settings.getString(R.string.reset_all)+"?");
                break;
            case 1:
                settings.confirmAction(3,
                        settings.getString(R.string.reset_note)+"?");
                break;
            case 2:
                settings.confirmAction(1,
                        settings.getString(R.string.reset_task)+"?");
                break;
            case 3:
                settings.confirmAction(0,
                        settings.getString(R.string.reset_event)+"?");
                break;
            case 4:
                settings.confirmAction(2,
                        settings.getString(R.string.reset_contact)+"?");
                break;
            case 5:
                settings.confirmAction(4,
                        settings.getString(R.string.reset_category)+"?");
                break;
            }
            // Any index closes the dialog, including ones with no case; if confirmAction throws,
            // the dialog stays open and the exception is dropped.
            dialog.dismiss();
        } catch (Exception e) {
            return;
        }
    }
}
