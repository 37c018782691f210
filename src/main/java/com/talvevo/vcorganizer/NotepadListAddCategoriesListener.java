/*
 * Confirms the category picker. It joins the checked categories from the picker adapter, shows
 * them in a short toast, and applies them to the selected notes with clear set to false.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

class NotepadListAddCategoriesListener implements DialogInterface.OnClickListener {

    final SelectCategoriesAdapter sender;
    final NotepadListAdapter owner;


    NotepadListAddCategoriesListener(NotepadListAdapter owner, SelectCategoriesAdapter sender) {
        this.owner = owner;
        this.sender = sender;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            String selectedCategories = sender.joinSelected();
            Toast.makeText(owner.context, selectedCategories, Toast.LENGTH_SHORT).show();
            // A null or empty selection leaves the notes' categories untouched, although the toast
            // is still shown.
            if (!AppUtils.isNullOrEmpty(selectedCategories)) {
                owner.setItemCategories(selectedCategories, false);
            }

        } catch (Exception e) {
            Logger.log("Send to Friend Error:" + e.getMessage());
        }
    }

}
