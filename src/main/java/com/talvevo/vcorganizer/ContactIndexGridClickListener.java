/*
 * Jumps the pad's list to the index entry tapped in a dialog's grid, then dismisses the dialog and
 * hides the pad's scroll hint.
 */
package com.talvevo.vcorganizer;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class ContactIndexGridClickListener implements AdapterView.OnItemClickListener {
	final VCContactpad pad;
	final ContactIndexAdapter adapter;
	final Dialog dialog;

	ContactIndexGridClickListener(VCContactpad contactpad, ContactIndexAdapter indexAdapter, Dialog dialog2) {
		pad = contactpad;
		adapter = indexAdapter;
		dialog = dialog2;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int i, long l) {
		try {
			// The adapter maps the tapped cell to a list position.
			final int position = adapter.getIndexPosition(i);
			pad.listView.setSelection(position);
			dialog.dismiss();
			// Cancelling the pending actionHelper, hiding indexHint and clearing tabVisible
			// together keep the hint state consistent. Any exception is swallowed, and the steps
			// before it stay done.
			pad.handler.removeCallbacks(pad.actionHelper);
			pad.indexHint.setVisibility(View.INVISIBLE);
			pad.tabVisible = false;
		} catch (Exception xe) {
		}
	}
}
