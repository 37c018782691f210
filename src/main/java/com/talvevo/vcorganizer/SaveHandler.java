/*
 * Runs save steps on the handler's thread, chosen by the "action" int in the message data: 2 shows
 * a progress dialog and 3 calls finishSave. Other values, including 0 when the key is missing, do
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * The no-argument Handler constructor binds to the looper of the thread that creates it, so it
 * must be built on a thread that has one, normally the UI thread.
 */
class SaveHandler extends Handler {
    final ContactEdit editor;

	SaveHandler(ContactEdit editor) {
        this.editor = editor;
	}
		
        public void handleMessage(Message msg)
        {
             

            try {
            int action = msg.getData().getInt("action");
                
     			switch (action)
     			{
     		 		
                    case 2: //action to create progress dialog
                    // The dialog is indeterminate and not cancelable, so the user cannot dismiss
                    // it while the save runs.
                    editor.progressDialog = ProgressDialog.show(editor, editor.getString(R.string.saving), editor.getString(R.string.please_wait), true, false);  
     		 		    break;
                    case 3:
                    editor.finishSave();
                    break;
     			}            
             }
             catch (Exception e1) {   
                 // Errors are logged rather than rethrown, so a failed step leaves any dialog
                 // already shown in place.
                 Log.e("SaveHandler", "Error handling save message", e1);
             }
         }
};
