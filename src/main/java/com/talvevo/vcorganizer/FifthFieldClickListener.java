/*
 * Shows or hides the address section through the editor's toggleSection, passing that section's
 * layout and its toggle view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class FifthFieldClickListener implements View.OnClickListener {
    final ContactEdit editor;

	FifthFieldClickListener(ContactEdit editor) {
        this.editor = editor;
	}

    public void onClick(View paramView) {
    	 editor.toggleSection(editor.addressLayout, editor.addressToggle);
    }

}
