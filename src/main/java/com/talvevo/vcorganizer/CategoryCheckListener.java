/*
 * Keeps a category adapter's list of selected names in step with a row's check box. Each click
 * drops the name if it is already there, and re-adds it at the front only when the box is now
 * checked.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class CategoryCheckListener implements View.OnClickListener {

    /**
     * Its selectedNames list is changed in place, and getView reads the same list to restore check
     * states.
     */
    final SelectCategoriesAdapter adapter;
    final String categoryName;

    CategoryCheckListener(SelectCategoriesAdapter adapter, String categoryName) {
        this.adapter = adapter;
        this.categoryName = categoryName;
    }

    @Override
    public void onClick(View v) {
        try {
            // CompoundButton toggles its state before calling click listeners, so isChecked
            // already holds the new state.
            CheckBox check = (CheckBox)v;
            boolean checked = check.isChecked(); 
            // Only the first match is removed, so a re-check moves the name to the front and does
            // not duplicate it.
            for(int i = 0; i < adapter.selectedNames.size(); i++) {
                if (AppUtils.isEqualNullSafe(adapter.selectedNames.get(i), categoryName)) {
                    adapter.selectedNames.remove(i);
                    break;
                }
            }
            if (checked) 
                adapter.selectedNames.add(0, categoryName);
           
        } catch (Exception ex) {
            Logger.log("add/delete selected_buddies Error:" + ex.getMessage());
        }
    }
}
