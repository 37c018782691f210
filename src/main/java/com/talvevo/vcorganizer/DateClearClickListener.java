/*
 * Clears the birthday or anniversary picked by the clicked view's tag. It shows the "none" label,
 * stores "45010101" as the date, marks the contact modified and hides the clicked clear button.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DateClearClickListener  implements View.OnClickListener {
    final ContactEdit editor;

	DateClearClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
    public void onClick(View paramView) {
        try {
        	// A null tag makes compareTo throw, which is caught and logged; a tag other than
        	// "Birthday" or "Anniversary" changes nothing.
        	String tag = (String)paramView.getTag();
        	
        	ContactDatabase cdbTag = editor.contactDb;
        	
        	if (tag.compareTo("Birthday") == 0) {
        		editor.birthdayView.setText(R.string.opt_none);
      				// Same stored value that DateOptionsDialogListener writes when it clears the
      				// task start and due dates.
      				editor.contactData.birthday = "45010101";
      				editor.modified = true;
      				paramView.setVisibility(View.GONE);
        	}
        	
        	ContactDatabase cdbTag2 = editor.contactDb;
        	
        	if (tag.compareTo("Anniversary") == 0) {
        		editor.anniversaryView.setText(R.string.opt_none);
      				editor.contactData.anniversary = "45010101";
      				editor.modified = true;
      				paramView.setVisibility(View.GONE);
      				return;  
        	}
        	
        } catch (Exception err) {
        	Logger.log("Set Date Error:" + err.getMessage());
        }
	}

}
