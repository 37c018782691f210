/*
 * Makes the business checkbox the mailing-address choice. Checking it unchecks the home and other
 * boxes and stores "olBusiness"; unchecking it stores "olNone".
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class BusinessCheckListener  implements View.OnClickListener { 
    final ContactEdit editor;
	BusinessCheckListener(ContactEdit editor) {
        this.editor = editor;
	}
	
    public void onClick(View paramView) {
	 	   if (((CheckBox) paramView).isChecked()) { 
	 		    editor.homeAddressCheck.setChecked(false);
	 		    editor.otherAddressCheck.setChecked(false);
        	      	editor.contactData.selectedMailingAddress = "olBusiness";
	       }
	       else {
            		editor.contactData.selectedMailingAddress = "olNone";
	       }
 
          // Set in both branches, so unchecking the box also counts as an unsaved change.
          editor.modified = true;
	}
}
