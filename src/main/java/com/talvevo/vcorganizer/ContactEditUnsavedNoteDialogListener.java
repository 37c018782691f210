/*
 * Handles the three buttons of a dialog that offers unsaved note text held in value. OK restores
 * that text into the note, Cancel does nothing, and the neutral button passes it to DraftStore's
 * discard dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.ImageView;

class ContactEditUnsavedNoteDialogListener implements android.content.DialogInterface.OnClickListener {
	final ContactEdit editor;
	final String value;
	
	ContactEditUnsavedNoteDialogListener(ContactEdit editor, String value) {
        this.editor = editor;
        this.value = value;
	}


		public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: // OK
                	// Marks the contact modified, copies value into the contact data and the note
                	// view, then expands the note section so the restored text shows.
                	editor.modified = true;
      				editor.contactData.note = value;
      				editor.noteView.setText(editor.contactData.note);
      				editor.expandNote();
                    break;
                case DialogInterface.BUTTON_NEGATIVE: // Cancel
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    // Passes the constant 4, the contact's row id and the text, with no image
                    // view; a null rowId makes longValue throw here.
                    DraftStore.showDiscardDialog(editor, 4, editor.rowId.longValue(), value, (ImageView) null);
                    break;
					
    		}//end switch
		
		}

}
