/*
 * Confirmation dialog listener. Only the positive button saves the event for the diarypad's
 * selectedRowId; other buttons do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DiarypadConfirmClickListener implements DialogInterface.OnClickListener {
	final VCDiarypad diarypad;
	
	DiarypadConfirmClickListener(VCDiarypad diarypad){
		this.diarypad = diarypad;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				diarypad.saveEvent(diarypad.selectedRowId);
				break;
		}
	}
}
