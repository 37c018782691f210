package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoOpDialogClickListener3 implements DialogInterface.OnClickListener {
	final VCEventpad eventpad;
	NoOpDialogClickListener3(VCEventpad eventpad){
		this.eventpad = eventpad;
}
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
