/*
 * Creates the socket in the constructor and connects it in run, so the blocking connect happens
 * off the caller's thread. A failure to create the socket is only logged, and run then turns the
 * null socket into connectionFailed.
 */
package com.talvevo.vcorganizer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * Makes an outgoing Bluetooth connection to one device. On success the socket goes to the
 * service's connected(); on failure the service reports connectionFailed().
 */
class ConnectThread extends Thread {
    final BluetoothChatService service;
    private final BluetoothDevice device;
    private final BluetoothSocket socket;

    ConnectThread(BluetoothChatService service, BluetoothDevice device) {
        this.service = service;
        this.device = device;
        BluetoothSocket tmp = null;
        try {
            tmp = device.createRfcommSocketToServiceRecord(BluetoothChatService.SPP_UUID);
        } catch (IOException | SecurityException e) {
            Log.e("BluetoothChatService", "create() failed", e);
        }
        socket = tmp;
    }

    @Override
    public void run() {
        setName("ConnectThread");
        try {
            // Discovery is stopped first because an active scan slows a connection attempt.
            service.bluetoothAdapter.cancelDiscovery();
        } catch (SecurityException e) {
            Log.e("BluetoothChatService", "cancelDiscovery() failed", e);
        }
        try {
            if (socket == null) {
                throw new IOException("No socket");
            }
            // Blocks until connected or failed, and cancel from another thread closes the socket
            // and ends the wait with an exception.
            socket.connect();
        } catch (IOException | SecurityException e) {
            service.connectionFailed();
            cancel();
            return;
        }
        // Cleared under the service's lock before the hand-off, so the service no longer refers to
        // this thread once connected runs.
        synchronized (service) {
            service.connectThread = null;
        }
        service.connected(socket, device);
    }

    final void cancel() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e("BluetoothChatService", "close() of connect socket failed", e);
        }
    }
}
