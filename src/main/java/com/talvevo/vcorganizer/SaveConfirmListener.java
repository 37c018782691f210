package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SaveConfirmListener implements DialogInterface.OnClickListener {

	final NoteCategoryListAdapter owner;
	SaveConfirmListener(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			owner.setItemCategories("", true);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
