/*
 * Opens NoteSync from AutoSyncManage with the ADHOC_ADD_HOST extra set to true.
 */
package com.talvevo.vcorganizer;

import android.content.Intent;
import android.view.View;

class AddHostClickListener implements View.OnClickListener  {
final AutoSyncManage manage;
	
	AddHostClickListener(final AutoSyncManage am)
	{
		manage=am;
	}

    public void onClick(View view) {
    	try
    	{
			Intent result = new Intent(manage.getBaseContext(),NoteSync.class);
			result.putExtra("ADHOC_ADD_HOST",true);
			// Request code 2 identifies the result when it returns to manage; exceptions are
			// swallowed, so the click then does nothing.
			manage.startActivityForResult(result,2);
    	}
    	catch(Exception ex)
    	{
    		//do nothing
    	}
    }
}
