/*
 * Flips the contact's favourite state: reads the current value through the pad's database helper,
 * sets the opposite, then reloads the pad.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContactpadFavoriteToggleClickListener implements View.OnClickListener {
	final VCContactpad pad;

	ContactpadFavoriteToggleClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View v) {
		pad.setFavorite(!NetworkUtils.isContactFav(pad.dbHelper));
		pad.reloadData();
	}
}
