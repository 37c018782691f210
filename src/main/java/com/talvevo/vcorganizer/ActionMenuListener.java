/*
 * Turns a tap on an action menu entry into a call on the owning TaskListAdapter. It looks up the
 * integer code stored at the tapped position in the actions list. The dialog is dismissed first,
 * then the code is checked against each known value in turn, and a code with no match does
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.ArrayList;

class ActionMenuListener implements DialogInterface.OnClickListener {
	final ArrayList actions;
	final TaskListAdapter owner;
	
	ActionMenuListener(TaskListAdapter p_owner, ArrayList aActions)
	{
		owner = p_owner;
		actions = aActions;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int item) {
		   dialog.dismiss();
		    // item is used directly as an index into actions, so the list must line up with the
		    // menu entries; an entry that is not an Integer makes the cast throw.
		    if(((Integer)actions.get(item)) ==0){
		    	owner.selectAll();
		    	owner.notifyDataSetChanged();
		    }
		    if(((Integer)actions.get(item)) ==1){
		    	owner.resetSelection();
		    	owner.notifyDataSetChanged();
		    }
		    if(((Integer)actions.get(item)) ==2){
		    	owner.exitMultiSelect(true);
		    }
		    if(((Integer)actions.get(item)) ==10){
		    	owner.confirmDelete();
		    }
		    if(((Integer)actions.get(item)) ==21){
		    	owner.showIconPicker();
		    }
		    if(((Integer)actions.get(item)) ==20){
		    	// Code 20 turns multi-select on before telling the host, then shows a short toast
		    	// from the owner's context.
		    	owner.multiSelectMode = true;		    	
		    	if(owner.usesActivity)
		    	{
		    		((MainTabActivity) owner.activity).enterMultiSelectMode();
		    	}
		    	else
		    	{
		    		owner.taskPad.showContextMenu();
		    	}		    
		    	Toast.makeText(owner.context, owner.context.getString(R.string.multi_select_on), Toast.LENGTH_SHORT).show();
		    }
		    if(((Integer)actions.get(item)) ==12){
		    	owner.showPriorityDialog();
		    }
		    if(((Integer)actions.get(item)) ==15){
		    	owner.confirmComplete();
		    }
		    if(((Integer)actions.get(item)) ==16){
		    	owner.confirmNotComplete();
		    }
		    if(((Integer)actions.get(item)) ==17){
		    	owner.askDueDate();
		    }
		    if(((Integer)actions.get(item)) ==13){
		    	owner.editFirstSelected();	 
		    }		    
		    if(((Integer)actions.get(item)) ==11){
		    	// Code 11 gathers the selection first because rowIds is read right after. With
		    	// exactly one row it hands that row to the host and leaves multi-select; otherwise
		    	// it opens the category picker for all selected rows.
		    	owner.getSelectedRowIds();
		    	if(owner.rowIds.size()==1)
		    	{
		    		if(owner.usesActivity)
		    		{
		    			((MainTabActivity) owner.activity).showItemCategories(owner.rowIds.get(0), "tasks");
		    		}
		    		else
		    		{
		    			owner.taskPad.runTaskAction(owner.rowIds.get(0));
		    		}		    		
		    		owner.exitMultiSelect(false);
		    	}
		    	else
		    	{
		    		owner.selectCategories();
		    	}		    		
		    }
		    if(((Integer)actions.get(item)) ==14){
		    	owner.confirmClearCategories();
		    }		
	}
	
}
