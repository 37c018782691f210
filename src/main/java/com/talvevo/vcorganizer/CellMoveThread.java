/*
 * Worker thread that posts one message to a handler, carrying action 2 with the start and end
 * points of a line segment in its data bundle.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Draws the pattern line from one cell centre to the next.
 */
class CellMoveThread extends Thread {
    final VCChangeGuestPass screen;
    final Handler handler;
    final int x1, y1, x2, y2;

    CellMoveThread(VCChangeGuestPass screen, Handler handler, int x1, int y1, int x2, int y2) {
        this.screen = screen;
        this.handler = handler;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public void run() {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        // The action key tells this message apart from CellFlashThread's action 1 when both reach
        // the same handler.
        b.putInt("action", 2);
        b.putInt("x1", x1);
        b.putInt("y1", y1);
        b.putInt("x2", x2);
        b.putInt("y2", y2);
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
