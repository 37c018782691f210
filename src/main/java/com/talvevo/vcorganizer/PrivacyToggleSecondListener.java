/*
 * Same flip as PrivacyToggleClickListener: isPrivate chooses between the gray lock with "olNormal"
 * and the lock with "olPrivate". The contact is then marked modified, and any exception is
 * swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PrivacyToggleSecondListener  implements View.OnClickListener {
    final ContactEdit editor;

	PrivacyToggleSecondListener(ContactEdit editor) {
        this.editor = editor;
	}
	
	public void onClick(View paramView) {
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
