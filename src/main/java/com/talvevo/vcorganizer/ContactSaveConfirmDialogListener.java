/*
 * Dialog button handler bound to one contact editor; confirming starts the editor's save task, and
 * the handler never dismisses the dialog itself.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactSaveConfirmDialogListener  implements android.content.DialogInterface.OnClickListener {
    final ContactEdit editor;

	ContactSaveConfirmDialogListener(ContactEdit editor) {
        this.editor = editor;
	}

		public void onClick(DialogInterface dialog, int which) {
		
		    // Only the positive button saves.
		    switch (which) {
    		    case DialogInterface.BUTTON_POSITIVE: //ok save
    		    	editor.startSaveTask();
    		    	break;
                // Negative, neutral and any other button id end the handler with the editor left
                // as it was.
                case DialogInterface.BUTTON_NEGATIVE: //Cancel 
    		    	break;
                case DialogInterface.BUTTON_NEUTRAL:
    		    	break;
            }
		}

}
