/*
 * Shows or hides the category section through the editor's toggleSection, passing that container
 * and its toggle view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SecondFieldClickListener implements View.OnClickListener {
    final ContactEdit editor;

	SecondFieldClickListener(ContactEdit editor) {
        this.editor = editor;
	}

    public void onClick(View paramView) {
    	 editor.toggleSection(editor.categoryContainer, editor.catToggle);
    }

}
