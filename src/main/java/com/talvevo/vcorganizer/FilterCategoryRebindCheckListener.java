/*
 * Click handler for one name's checkbox in a GroupListAdapter. A checked box adds the name to
 * checkedNames, and an unchecked box removes it. Any exception, such as a view that is not a
 * CheckBox, is logged and the list is left as it was at that point.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

import java.util.Collections;

/**
 * Tracks one name's checkbox and keeps adapter.checkedNames free of duplicates.
 */
class FilterCategoryRebindCheckListener implements View.OnClickListener { 
	
	final GroupListAdapter adapter;
	final String itemName;

	FilterCategoryRebindCheckListener(GroupListAdapter adapter, String item) {
		this.adapter = adapter;
		this.itemName = item;
	}

	@Override 
	public void onClick(View v) {
		 try 
		 {
          // keep the checked names sorted so binary search works
          if (((CheckBox) v).isChecked()) 
          {
          	// Example: with [A, C], checking B gives binarySearch -2 (insertion point 1), so B is
          	// added to form [A, C, B], and the sort turns that into [A, B, C].
          	if(Collections.binarySearch(adapter.checkedNames, this.itemName) < 0) {
          		adapter.checkedNames.add(this.itemName);
          		Collections.sort(adapter.checkedNames);
          	}
          } 
          else 
          { 
              // On [A, B, C], unchecking B finds index 1 and removes it. A name not in the list
              // gives a negative index, and the list stays unchanged.
              int index = Collections.binarySearch(adapter.checkedNames, this.itemName);
              if(index >= 0)
  				adapter.checkedNames.remove(index);
         }
		 } catch(Exception ex) {
			 Logger.log("Category Check Error:" + ex.getMessage());
		 }
   }            
}
