/*
 * On a dialog click, joins the categories chosen in the picker into one string and shows it as a
 * toast. If that string is not empty, it is applied to the owner's selected items.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

class TaskAddCategoriesListener implements DialogInterface.OnClickListener {
	
	final TaskListAdapter owner;
	final SelectCategoriesAdapter messageBuilder;
	
	TaskAddCategoriesListener(TaskListAdapter p_owner, final SelectCategoriesAdapter s)
	{
		owner = p_owner;
		messageBuilder = s;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try
        {
        	String message = messageBuilder.joinSelected();
        	Toast.makeText(owner.context, message, Toast.LENGTH_SHORT).show();
        	
        	// An empty join still shows a toast but writes nothing.
        	if(!AppUtils.isNullOrEmpty(message))
        	{
        		owner.setItemCategories(message, false);
        	}
        }
        catch(Exception ex)
        {
        	Logger.log("Send to Friend Error:" + ex.getMessage());	
        }
    }
}
