/*
 * Runs notes-screen UI actions chosen by the integer under "action" in each message: 2 and 10 show
 * progress dialogs, 11 closes loading, 4 reloads, 31 shows a progress indicator and 33 fills the
 * list.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class NotepadHandler extends Handler 
{
final VCNotepad owner;
NotepadHandler(VCNotepad owner)
{
	this.owner=owner;
}
	public void handleMessage(Message message)
	{
		try
		{
          int actionMode=message.getData().getInt("action");
          switch (actionMode)
          {
          case 2:
            owner.progressDialog = ProgressDialog.show(owner, "Saving", "Please Wait ...", true,false);
            break;
          case 10:
        	owner.progressDialog = ProgressDialog.show(owner, "Refreshing", "Please Wait ...", true,false);
            break;
          case 11:
        	  //close progress
        	  owner.dismissLoading();
        	  break;
          case 4:
            // If reloadAll throws, the catch below skips expansion and dropdown dismissal.
            owner.reloadAll();
            owner.expandAllGroups();
            if (owner.searchField!=null)
            {
            	owner.searchField.dismissDropDown();
            }
            break;
          // 33 runs the display query first, then fills using the rebuild flag from the message.
          case 33:
        	owner.executeDisplayQuery();
        	boolean rebuild=message.getData().getBoolean("rebuild");
        	owner.fillDataDirect(rebuild);
        	break;
          case 31:
        	owner.showProgressIndicator();
        	break;
          }
            
		}catch(Exception e){
		}
	}		
}
