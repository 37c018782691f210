package com.talvevo.vcorganizer;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the streams of a live Bluetooth connection. The service reads and writes them itself,
 * in step with the sync protocol, so this thread only opens them.
 */
class ConnectedThread extends Thread {
    final BluetoothChatService service;
    private final BluetoothSocket socket;
    final InputStream inputStream;
    final OutputStream outputStream;

    ConnectedThread(BluetoothChatService service, BluetoothSocket socket) {
        this.service = service;
        this.socket = socket;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("BluetoothChatService", "temp sockets not created", e);
        }
        inputStream = in;
        outputStream = out;
    }

    @Override
    public void run() {
        setName("ConnectedThread");
        Logger.log("BluetoothChatService connected streams ready");
    }

    final void cancel() {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e("BluetoothChatService", "close() of connect socket failed", e);
        }
    }
}
