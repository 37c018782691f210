/*
 * Waits on a Bluetooth RFCOMM server socket on its own thread and passes accepted sockets to the
 * BluetoothChatService. Before handing a socket over, the loop checks service.state under the
 * service's lock. Calling cancel from another thread closes the server socket, so a blocked accept
 * fails and run ends.
 */
package com.talvevo.vcorganizer;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * Listens for an incoming Bluetooth connection until one is made or the thread is cancelled. An
 * accepted socket is handed to the service while it listens or connects, and closed otherwise.
 */
class AcceptThread extends Thread {
    final BluetoothChatService service;
    private final BluetoothServerSocket serverSocket;

    AcceptThread(BluetoothChatService service) {
        this.service = service;
        BluetoothServerSocket tmp = null;
        try {
            tmp = service.bluetoothAdapter.listenUsingRfcommWithServiceRecord("BluetoothChat", BluetoothChatService.SPP_UUID);
        } catch (IOException | SecurityException e) {
            Log.e("BluetoothChatService", "listen() failed", e);
        }
        // A failed listen leaves serverSocket null, which makes run return at once and makes
        // cancel do nothing.
        serverSocket = tmp;
    }

    @Override
    public void run() {
        setName("AcceptThread");
        if (serverSocket == null) {
            return;
        }
        BluetoothSocket socket;
        while (service.state != 3) {
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                Log.e("BluetoothChatService", "accept() failed", e);
                // accept fails when cancel closes the server socket, and that ends the thread.
                break;
            }
            if (socket == null) {
                continue;
            }
            synchronized (service) {
                // Locking the service makes the state check and the hand-over a single step with
                // respect to other code that locks the service.
                switch (service.state) {
                    case 1:
                    case 2:
                        service.connected(socket, socket.getRemoteDevice());
                        break;
                    default:
                        try {
                            socket.close();
                        } catch (IOException e) {
                            Log.e("BluetoothChatService", "Could not close unwanted socket", e);
                        }
                        break;
                }
            }
        }
    }

    final void cancel() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e("BluetoothChatService", "close() of server failed", e);
        }
    }
}
