/*
 * Edit text that rewrites the editor options it reports to the keyboard, so the keyboard's action
 * key acts as the done key.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

// custom EditText where the action key is handled accordingly.
public class MyEditText extends EditText {
	protected MyEditText() {
		super(null);
	}

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
			
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    	InputConnection conn= super.onCreateInputConnection(outAttrs);
    	// Only the action bits are kept; if they share any bit with IME_ACTION_DONE, the XOR
    	// clears exactly those bits and DONE is set in their place.
    	int action = outAttrs.imeOptions& EditorInfo.IME_MASK_ACTION;

        if ((action & EditorInfo.IME_ACTION_DONE) != 0) {
            /* clear the existing action */
            outAttrs.imeOptions ^= action;
            /* set the DONE action */
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Clearing IME_FLAG_NO_ENTER_ACTION lets the enter key perform the action instead of
        // inserting a newline.
        if ((outAttrs.imeOptions&EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
    	return conn;
    }
}
