/*
 * Maps a click in the task list's menu dialog to an action on TaskExpandableListAdapter. The
 * dialog position picks an action code from items, and each code is tested on its own. The codes
 * differ, so one click runs at most one action.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Handles menu clicks on the task list.
 */
class MenuItemListener implements DialogInterface.OnClickListener {

    final TaskExpandableListAdapter parent;
    /**
     * Action codes in dialog order, each cast to Integer when read: for items [0, 10, 13], a click
     * at position 1 runs confirmDelete.
     */
    final ArrayList items;
    
    MenuItemListener(TaskExpandableListAdapter parent0, ArrayList opt) {
        parent = parent0;
        items = opt;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {

        // The menu dialog closes before any action runs, whichever code is chosen.
        dialog.dismiss();

        if ((Integer)items.get(item) == 0) {
            parent.selectAllRows();
            parent.notifyDataSetChanged();
        }
        if ((Integer)items.get(item) == 1) {
            parent.clearSelection();
            parent.notifyDataSetChanged();
        }
        if ((Integer)items.get(item) == 2) {
            parent.exitMultiSelect(true);
        }
        if ((Integer)items.get(item) == 10) {
            parent.confirmDelete();
        }
        if ((Integer)items.get(item) == 21) {
            parent.showIconPicker();
        }
        if ((Integer)items.get(item) == 20) {
            
            // The flag is set before the activity or the taskpad is told, and a toast then
            // confirms the mode.
            parent.multiSelectMode = true;
            
            if (parent.usesActivity) {
                ((MainTabActivity) parent.activity).onMultiSelectStarted();
            } else {
                parent.taskpad.showContextMenu();
            }
            Toast.makeText(parent.context, parent.context.getString(R.string.multi_select_on), Toast.LENGTH_SHORT).show(); 
        }
        if ((Integer)items.get(item) == 12) {
            parent.showPriorityDialog();
        }
        if ((Integer)items.get(item) == 15) {
            parent.confirmComplete();
        }
        if ((Integer)items.get(item) == 16) {
            parent.confirmNotComplete();
        }
        if ((Integer)items.get(item) == 17) {
            parent.askDueDate();
        }
        if ((Integer)items.get(item) == 13) {
            parent.editSelected();
        }
        if ((Integer)items.get(item) == 11) {
            
            // Refreshes selectedRowIds, which the size test below reads. Zero ids also go to the
            // picker. exitMultiSelect(false) is called here only after a direct assignment; the
            // picker path does not call it.
            parent.collectSelectedRowIds();
            
            // with a single selected row, go direct; otherwise show the picker
            if (parent.selectedRowIds.size() == 1) {
                if (parent.usesActivity) {
                    ((MainTabActivity) parent.activity).assignCategories(parent.selectedRowIds.get(0), "tasks");
                } else {
                    parent.taskpad.runTaskAction(parent.selectedRowIds.get(0));
                }
                parent.exitMultiSelect(false);
            } else {
                parent.showCategoryPicker();
            }
        }
        if ((Integer)items.get(item) == 14) {
            parent.showClearCategoriesDialog();
        }
    }
}
