/*
 * Records the clicked EditText as the editor's current field and its tag string as fieldKey, then
 * logs it. A view that is not an EditText, or has a null tag, throws and is ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.EditText;

class EditTextFocusClickListener  implements View.OnClickListener  {
    final ContactEdit editor;

	EditTextFocusClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
		try {         
			 editor.currentEdit = (EditText)v;
			 editor.fieldKey = editor.currentEdit.getTag().toString();	
			 Logger.log("OnClickListener:" + editor.fieldKey );
		 } catch (Exception err) {	
     	 }
	}   

}
