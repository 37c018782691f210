/*
 * Toggles the contact's favorite state and keeps the star icon, the icon's tag and the database
 * flag in step. It then marks the detail screen modified.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class FavoriteToggleClickListener implements View.OnClickListener {
	final VCContactdetail detail;

	FavoriteToggleClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(View view) {
		try {
			Logger.log("imgFavorite setOnClickListener");
			// The "True" or "False" tag holds the current state. Any other tag counts as not
			// favorite, so the click sets it. A null tag throws and is logged, with nothing
			// changed.
			if (detail.favIcon.getTag().toString().compareTo("True") == 0) {
				detail.favIcon.setImageResource(R.drawable.start_white);
				detail.favIcon.setTag("False");
				detail.database.updateContactFlag("contacts", detail.rowId, false);
			}
			else {
				detail.favIcon.setImageResource(R.drawable.start_white_full);
				detail.favIcon.setTag("True");
				detail.database.updateContactFlag("contacts", detail.rowId, true);
			}
			// Set on both branches, so any toggle counts as a change.
			detail.isModified = true;
			Logger.log("imgFavorite setOnClickListener isModified:" + detail.isModified);
		} catch (Exception e) {
			Logger.log("imgFavorite setOnClickListener Error:" + e.getMessage());
		}
	}
}
