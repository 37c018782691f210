/*
 * Dialog button handler that joins the categories checked in a SelectCategoriesAdapter, shows the
 * result in a short toast and hands it to the owner's setItemCategories.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.Toast;

class AirApplyCategoriesListener implements android.content.DialogInterface.OnClickListener 
{
	final TaskExpandableListAdapter					owner;
	final SelectCategoriesAdapter	sca;

	AirApplyCategoriesListener( final TaskExpandableListAdapter owner, final SelectCategoriesAdapter sca )
	{
		this.owner = owner;
		this.sca = sca;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
        String categories;
    	try
    	{
            categories = sca.joinSelected();
    		Toast.makeText(owner.context, categories, Toast.LENGTH_SHORT).show();
    		// A null or empty join skips the update, and any exception is only logged, so the
    		// click ends quietly.
    		if(!AppUtils.isNullOrEmpty(categories))
    			owner.setItemCategories(categories, false);
    	}
    	catch(Exception e){Logger.log("Send to Friend Error:" + e.getMessage());}
	}
}
