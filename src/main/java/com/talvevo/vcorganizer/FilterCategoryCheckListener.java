/*
 * Keeps the adapter's checkedNames list sorted and free of duplicates as category checkboxes are
 * checked and unchecked.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

import java.util.Collections;

class FilterCategoryCheckListener implements View.OnClickListener {
    final GroupListAdapter list;
    final String category;
	
	FilterCategoryCheckListener(GroupListAdapter adapter, String name) {
        this.list = adapter;
        this.category = name;
	}
	
    public void onClick(View paramView) {
        try {
        	CheckBox cb = (CheckBox)paramView;
        	if (cb.isChecked()) {
        		// binarySearch relies on the sorted order kept here. Checking "B" in [A, C]
        		// returns -2, so B is added and sorting gives [A, B, C].
        		int index = Collections.binarySearch(list.checkedNames,category);
        		if (index < 0) {
        			list.checkedNames.add(category);
        			Collections.sort(list.checkedNames);
        		}
        	}
        	else {
        		int index = Collections.binarySearch(list.checkedNames,category);
        		// A negative index means the name is absent, so unchecking a category that is not
        		// listed changes nothing.
        		if (index >= 0) {
        			list.checkedNames.remove(index);
        		}
        	}
        }
        catch (Exception ex) {
        	Logger.log("Category Check Error:" + ex.getMessage());
        }
	}

}
