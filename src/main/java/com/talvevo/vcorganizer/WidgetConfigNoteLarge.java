/*
 * Opens the VCNotepad screen with widget size code "L", set before super.onCreate runs.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;

public class WidgetConfigNoteLarge extends VCNotepad {
	@Override
    public void onCreate(Bundle icicle) {
        widgetSizeCode = "L";
        super.onCreate(icicle);
    }
}
