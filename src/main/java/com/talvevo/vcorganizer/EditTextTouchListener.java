/*
 * On every touch event, records the touched EditText and its tag as the editor's current field,
 * the same way EditTextFocusClickListener does for clicks. A wrong view type or a null tag is
 * ignored.
 */
package com.talvevo.vcorganizer;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class EditTextTouchListener implements View.OnTouchListener  {
    final ContactEdit editor;

	EditTextTouchListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public boolean onTouch(View v, MotionEvent event) {

      
    	 try {         
			 editor.currentEdit = (EditText)v;
			 editor.fieldKey = editor.currentEdit.getTag().toString();	
			 Logger.log("setOnTouchListener:" + editor.fieldKey );
		 } catch (Exception err) {	
     	 }
		
		 // Returning false leaves the event unconsumed, so the EditText still handles the touch
		 // normally, for example for focus and the cursor.
		 return false;
	}
	 

}
