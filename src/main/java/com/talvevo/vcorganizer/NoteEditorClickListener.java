/*
 * Button handler that passes every click straight to the eventpad's openNoteEditor, with no
 * editability check.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteEditorClickListener implements View.OnClickListener {
final VCEventpad eventpad;
NoteEditorClickListener(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(View v) {
		eventpad.openNoteEditor();
	}
}
