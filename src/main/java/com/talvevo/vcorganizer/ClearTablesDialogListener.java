/*
 * On the positive button, empties five tables of the settings screen's store in turn: notes,
 * tasks, events, contacts and then categories. Every other button leaves the data as it is.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ClearTablesDialogListener implements DialogInterface.OnClickListener {
    final VCSettings settings;
    ClearTablesDialogListener(VCSettings settings){
        this.settings=settings;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            // All five locals refer to the same settings.store object, so the steps differ only in
            // the table name passed to clearTable.
            ContactDatabase mStore = settings.store;
            mStore.clearTable("notes");
            ContactDatabase mStore2 = settings.store;
            mStore2.clearTable("tasks");
            ContactDatabase mStore3 = settings.store;
            mStore3.clearTable("events");
            ContactDatabase mStore4 = settings.store;
            mStore4.clearTable("contacts");
            ContactDatabase mStore5 = settings.store;
            mStore5.clearTable("categories");
            break;
        }
    }

}
