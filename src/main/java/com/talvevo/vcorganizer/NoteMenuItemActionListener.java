/*
 * Handles a pick from the notes menu. The picked position indexes actionCodes, and that Integer
 * code selects an adapter action: select all (0), clear selection (1), leave multi-select (2),
 * delete (10), enter multi-select (20), edit categories (11) or clear categories (14).
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

class NoteMenuItemActionListener implements DialogInterface.OnClickListener {

    final NotepadListAdapter owner;
    /**
     * Parallel to the menu items: entry i is the Integer action code for item i, and it is unboxed
     * at each check.
     */
    final ArrayList actionCodes;


    NoteMenuItemActionListener(NotepadListAdapter owner, ArrayList actionCodes) {
        this.owner = owner;
        this.actionCodes = actionCodes;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Each code is tested in its own if rather than an else-if chain; a code that matches none
        // does nothing beyond the dismiss.
        if ((Integer) actionCodes.get(which) == 0) {
            owner.enterSelectAll();
            owner.notifyDataSetChanged();
        }
        if ((Integer) actionCodes.get(which) == 1) {
            owner.clearSelection();
            owner.notifyDataSetChanged();
        }
        if ((Integer) actionCodes.get(which) == 2) {
            owner.exitMultiSelect(true);
        }
        if ((Integer) actionCodes.get(which) == 10) {
            owner.confirmDelete();
        }
        if ((Integer) actionCodes.get(which) == 20) {
            owner.multiSelect = true;
            if (owner.usesMainTab) {
                ((MainTabActivity)owner.activity).enterMultiSelect();
            } else {
                owner.notepad.showContextMenu();
            }
            Toast.makeText(owner.context, owner.context.getString(R.string.multi_select_on), Toast.LENGTH_SHORT).show();
        }
        // With exactly one selected row, its categories are edited directly; with zero or several
        // rows, the category picker is shown for the whole selection.
        if ((Integer) actionCodes.get(which) == 11) {
            owner.collectSelectedRowIds();
            if (owner.rowIds.size() == 1) {
                if (owner.usesMainTab) {
                    ((MainTabActivity)owner.activity).editCategories(owner.rowIds.get(0), "notes");
                } else {
                    owner.notepad.performNoteAction(owner.rowIds.get(0));
                }
                owner.exitMultiSelect(false);
            } else
                owner.showCategoryPicker();
        }
        if ((Integer) actionCodes.get(which) == 14) {
            owner.confirmClearCategories();
        }

    }
}
