/*
 * Makes the home checkbox the mailing-address choice. Checking it clears the other and business
 * boxes and stores "olHome"; unchecking it stores "olNone". Both paths mark the contact modified.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class HomeCheckListener  implements View.OnClickListener {
    final ContactEdit editor;
	
	HomeCheckListener(ContactEdit editor) {
        this.editor = editor;
	}
	
    public void onClick(View paramView) {
	 	if (((CheckBox) paramView).isChecked()) { 
	 		editor.otherAddressCheck.setChecked(false);
	 		editor.businessAddressCheck.setChecked(false);
	      	editor.contactData.selectedMailingAddress = "olHome";
	    } else {
            	editor.contactData.selectedMailingAddress = "olNone";
	    }
        editor.modified = true;
	}

}
