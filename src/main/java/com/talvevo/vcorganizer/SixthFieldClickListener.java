/*
 * Shows or hides the note section through the editor's toggleSection, passing that section's
 * layout and its toggle view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SixthFieldClickListener implements View.OnClickListener {
    final ContactEdit editor;

	SixthFieldClickListener(ContactEdit editor) {
        this.editor = editor;
	}

    public void onClick(View paramView) {
    	 editor.toggleSection(editor.noteLayout, editor.noteToggle);
    }

}
