/*
 * Runs the menu choice picked in a dialog after dismissing it. actions maps each list position to
 * an integer action code, so the clicked index is looked up in that list instead of being used
 * directly.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

class MenuActionListener implements
DialogInterface.OnClickListener {
	final ContactListAdapter owner;
	final ArrayList actions;
	
	MenuActionListener(ContactListAdapter aowner, ArrayList aactions) {
		owner  	   = aowner;
		actions    = aactions;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int index) {

			dialog.dismiss();

			// Each code has its own if, so a code matching none of them does nothing; actions must
			// hold Integer values and cover every index shown.
			if((Integer)actions.get(index)==0){
				owner.selectAll();
				owner.notifyDataSetChanged();
			}
			if((Integer)actions.get(index)==1){
				owner.clearSelection();
				owner.notifyDataSetChanged();
			}
			if((Integer)actions.get(index)==2){
				owner.exitMultiSelect(true);
			}
			if((Integer)actions.get(index)==10){
				owner.confirmDeleteSelected();
			}
			if((Integer)actions.get(index)==16)
			{
				owner.confirmAddFavorites();
			}
			if((Integer)actions.get(index)==17)
			{
				owner.confirmRemoveFavorites();
			}
			if((Integer)actions.get(index)==15)
			{
				owner.viewSelectedItem();
			}
			if((Integer)actions.get(index)==13){
				owner.openSelectedItem();
			}
			
			if((Integer)actions.get(index)==20)
			{
				// Code 20 turns on multi-select, shows the multi-select bar when running inside an
				// activity (cast to MainTabActivity) and otherwise opens the contact pad's context
				// menu, then toasts a notice.
				owner.multiSelectMode = true;
	        	if(owner.inActivity)
                    ((MainTabActivity)owner.activity).showMultiSelectBar();
	        	else
	        		owner.contactPad.showContextMenu();
				Toast.makeText(owner.context, owner.context.getString(R.string.multi_select_on), Toast.LENGTH_SHORT).show();
			}
			
			if((Integer)actions.get(index)==11)
			{
				// Code 11 loads the selected ids first. With exactly one, that contact's
				// categories are edited directly and multi-select is exited with false; with zero
				// or several, the category selector opens instead.
				owner.loadSelectedIds();
				if(owner.selectedRowIds.size() == 1)
				{
					if(owner.inActivity)
						((MainTabActivity)owner.activity).editItemCategories(owner.selectedRowIds.get(0), "contacts");
					else
						AppUtils.openCategorize(owner.contactPad, owner.contactPad.dbHelper, 4, "contacts", owner.selectedRowIds.get(0));
					owner.exitMultiSelect(false);
				}
				else{
					owner.showCategorySelector();
				}
			}
			
			if((Integer)actions.get(index)==14)
			{
				owner.confirmClearCategories();
			}
        
	}
}
