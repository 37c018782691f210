package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactSaveConfirmDialogListener  implements android.content.DialogInterface.OnClickListener {
    final ContactEdit editor;

	ContactSaveConfirmDialogListener(ContactEdit editor) {
        this.editor = editor;
	}

		public void onClick(DialogInterface dialog, int which) {
		
		    // -1, -2 and -3 are the DialogInterface positive, negative and neutral buttons. Only
		    // positive saves.
		    switch (which) {
    		    case -1: //ok save
    		    	editor.startSaveTask();
    		    	break;
                case -2: //Cancel 
    		    	break;
                case -3:
    		    	break;
            }
		}

}
