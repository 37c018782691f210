/*
 * Reports whether the device screen is on by asking the system PowerManager.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.PowerManager;

public class ScreenState {
    public static boolean isScreenOn2(Context ctx) {
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }
}
