/*
 * Closes the popup's window when a touch lands outside it.
 */
package com.talvevo.vcorganizer;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
	final BasePopup popup;
	PopupTouchListener(BasePopup popup) {
		this.popup = popup;
	}
			
	public boolean onTouch(View v, MotionEvent event) {
        // An outside touch is consumed; other touches return false so the window handles them as
        // usual. This calls the window directly, not BasePopup.dismiss.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            popup.popupWindow.dismiss();
            return true;
        }
        return false;
    }

}
