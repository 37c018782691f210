/*
 * Shows or hides the detail section through the editor's toggleSection, passing that section's
 * layout and its toggle view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SeventhFieldClickListener implements View.OnClickListener {
    final ContactEdit editor;

	SeventhFieldClickListener(ContactEdit editor) {
        this.editor = editor;
	}

    public void onClick(View paramView) {
    	 editor.toggleSection(editor.detailLayout, editor.detailToggle);
    }

}
