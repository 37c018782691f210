/*
 * Applies the tapped choice string as the priority of the owner's selection, after dismissing the
 * dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ItemChoiceListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;
	final String[] choices;
	
	ItemChoiceListener(TaskListAdapter p_owner, String[] p_choices)
	{
		owner = p_owner;
		choices = p_choices;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try
        {
        	dialog.dismiss();
        	// which indexes choices directly; an out-of-range index or any other error is
        	// swallowed silently.
        	owner.updatePriority(choices[which]);            
        }
        catch(Exception ex)
        {	
        }
    }
}
