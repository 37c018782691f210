/*
 * Runs note-detail UI actions on the handler's looper thread, picked by the integer under "action"
 * in each message's data: 2 and 10 show a progress dialog, 3 saves and exits, 15 closes the dialog
 * and refreshes.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class NoteDetailHandler extends Handler 
{
final VCNotedetail owner;
NoteDetailHandler(VCNotedetail owner)
{
	this.owner=owner;
}
	public void handleMessage(Message message)
	{
		try
		{
          // A message without "action" reads as 0, which matches no case and is ignored.
          int whichMsg=message.getData().getInt("action");
          switch (whichMsg)
          {
          case 2:
            owner.progressDialog = ProgressDialog.show(owner, owner.getString(R.string.saving), owner.getString(R.string.please_wait)+" ...", true,false);
            break;
          case 10:
        	owner.progressDialog = ProgressDialog.show(owner, "Refreshing", owner.getString(R.string.please_wait)+" ...", true,false);
            break;
          case 3:
        	owner.saveAndExit();
            break;
          case 15:
        	  try{owner.progressDialog.dismiss();}catch(Exception e){}
			  owner.refreshList(true);
			  owner.showAttachmentList();
            break;
          }
            
		}catch(Exception e){
		}
		
	}

}
