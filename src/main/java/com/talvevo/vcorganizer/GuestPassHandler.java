/*
 * Runs on the handler's thread and applies steps sent by the pattern screen's threads, reading an
 * "action" key plus row, column or coordinates from each message's Bundle.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * UI work for the pattern screen's threads: action 1 lights a cell, action 2 draws a line segment,
 * action 3 ends a failed pattern login.
 */
class GuestPassHandler extends Handler {
    final VCChangeGuestPass screen;

    GuestPassHandler(VCChangeGuestPass screen) {
        this.screen = screen;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // A missing "action" key reads as 0, which no case matches, so such messages do
            // nothing.
            switch (msg.getData().getInt("action")) {
            case 1:
                // Row and col index cellViews directly, so an out-of-range pair throws and is only
                // logged by the catch below.
                screen.cellViews[msg.getData().getInt("row")][msg.getData().getInt("col")].setBackgroundResource(R.drawable.select2);
                break;
            case 2:
                screen.drawView.drawSegment(msg.getData().getInt("x1"), msg.getData().getInt("y1"),
                        msg.getData().getInt("x2"), msg.getData().getInt("y2"));
                break;
            case 3:
                screen.setResult(Activity.RESULT_CANCELED);
                screen.finish();
                break;
            }
        } catch (Exception ex) {
            Logger.log("GuestPass Handler Error:" + ex.getMessage());
        }
    }
}
