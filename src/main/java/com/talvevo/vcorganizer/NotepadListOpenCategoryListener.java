/*
 * Dialog button handler that closes the dialog and, whichever button was pressed, opens the
 * VCCategory screen from the adapter's context.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.Intent;

class NotepadListOpenCategoryListener implements DialogInterface.OnClickListener {

    final NotepadListAdapter owner;

    NotepadListOpenCategoryListener(NotepadListAdapter owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(owner.context, VCCategory.class);
        owner.context.startActivity(intent);
    }

}
