/*
 * Flips the contact's privacy. If isPrivate is true it shows the gray lock and stores "olNormal";
 * otherwise it shows the lock and stores "olPrivate". Either way the contact is marked modified,
 * and exceptions are ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PrivacyToggleClickListener  implements View.OnClickListener {
    final ContactEdit editor;

	PrivacyToggleClickListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View v) {
		 try {
			 if (editor.isPrivate()) {
      				editor.lockView.setImageResource(R.drawable.lock_gray);
      				editor.contactData.sensitivity = "olNormal";
			 }
			 else {
      				editor.lockView.setImageResource(R.drawable.lock);
      				editor.contactData.sensitivity = "olPrivate";
			 }
				         				
        	 editor.modified = true;          	
		} catch (Exception ex) {
		}
	}	
}
