package com.talvevo.vcorganizer;

import android.view.View;

class FourthFieldClickListener implements View.OnClickListener {
    final ContactEdit editor;

	FourthFieldClickListener(ContactEdit editor) {
        this.editor = editor;
	}

    public void onClick(View paramView) {
    	 // Toggles phoneLayout through editor.toggleSection, paired with its phoneToggle view.
    	 editor.toggleSection(editor.phoneLayout, editor.phoneToggle);
    }

}
