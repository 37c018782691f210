/*
 * Worker thread that posts a single message to a handler instead of touching views itself,
 * carrying action 1 with the cell's column and row in the data bundle.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Lights the cell just added to the pattern.
 */
class CellFlashThread extends Thread {
    final VCChangeGuestPass screen;
    final Handler handler;
    final int col;
    final int row;

    CellFlashThread(VCChangeGuestPass screen, Handler handler, int col, int row) {
        this.screen = screen;
        this.handler = handler;
        this.col = col;
        this.row = row;
    }

    public void run() {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", 1);
        b.putInt("col", col);
        b.putInt("row", row);
        msg.setData(b);
        // The handler processes the message on its own looper thread.
        handler.sendMessage(msg);
    }
}
