package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoOpDialogClickListener4 implements DialogInterface.OnClickListener {
final VCEventpad eventpad;
NoOpDialogClickListener4(VCEventpad eventpad){
	this.eventpad = eventpad;
}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
