package com.talvevo.vcorganizer;

import android.view.View;

class FirstFieldClickListener implements View.OnClickListener {
    final ContactEdit editor;

	FirstFieldClickListener(ContactEdit editor) {
        this.editor = editor;
	}

    public void onClick(View paramView) {
    	 // Toggles nameLayout through editor.toggleSection, paired with its nameToggle view.
    	 editor.toggleSection(editor.nameLayout, editor.nameToggle);
    }

}
