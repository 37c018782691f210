/*
 * Shows or hides the email section through the editor's toggleSection, passing that section's
 * layout and its toggle view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ThirdFieldClickListener implements View.OnClickListener {
    final ContactEdit editor;

	ThirdFieldClickListener(ContactEdit editor) {
        this.editor = editor;
	}

    public void onClick(View paramView) {
    	 editor.toggleSection(editor.emailLayout, editor.emailToggle);
    }

}
