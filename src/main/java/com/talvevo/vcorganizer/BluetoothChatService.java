/*
 * Manages one Bluetooth serial link and the blocking transfers made over it. Listening, connecting
 * and connected work run on AcceptThread, ConnectThread and ConnectedThread. The synchronized
 * methods start, connect, connected and stop cancel and replace those threads and move state
 * between 0 and 3, reporting each change to the Handler when one is set. Once connected, callers
 * read and write directly on the connected thread's streams. readXmlMessage and readImage follow a
 * count-and-size handshake in which each received header or chunk is answered with "Hello", so
 * connected must have run before any read or write.
 */
package com.talvevo.vcorganizer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

public class BluetoothChatService {
    /**
     * Null when the device has no Bluetooth adapter; isAvailable and isEnabled check for that,
     * while connect uses it directly.
     */
    final BluetoothAdapter bluetoothAdapter;
    private AcceptThread acceptThread;
    private ConnectedThread connectedThread;
    ConnectThread connectThread;
    private final Handler handler;
    /**
     * Changed only through setState2: 0 after stop, 1 after start or connectionFailed, 2 after
     * connect and 3 after connected.
     */
    int state;
    static final UUID SPP_UUID = UUID.fromString("E075D486-E23D-4887-8AF5-DAA1F6A5B172");

    public BluetoothChatService(Context context, Handler handler) {
        super();
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.state = 0;
        this.handler = handler;
    }

    /**
     * Stores the new state and posts message code 101 with the state as arg1 and -1 as arg2. It is
     * synchronized, so the logged old value is the one actually replaced.
     */
    private synchronized void setState2(int state) {
        Log.d("BluetoothChatService", "setState() " + this.state + " -> " + state);
        this.state = state;
        if(this.handler != null) {
            this.handler.obtainMessage(101, state, -1).sendToTarget();
        }
    }

    /**
     * Returns to state 1 first. Then, if a handler is set, it posts code 105 with the same text
     * under both "toast" and "message", plus "FAIL" set to "True".
     */
    final void connectionFailed() {
        this.setState2(1);
        if(this.handler != null) {
            Message msg = this.handler.obtainMessage(105);
            Bundle bundle = new Bundle();
            bundle.putString("toast", "Unable to connect device");
            bundle.putString("message", "Unable to connect device");
            bundle.putString("FAIL", "True");
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Receives one text document in chunks and decodes it as UTF-8, returning "" on any error: an
     * unparsable header, a closed stream or a size mismatch. Example: count 3 and size 2500 accept
     * chunks of 1024, 1024 and 452 bytes, but a third chunk of 1024 bytes would exceed the
     * remaining 452 and fail.
     */
    public String readXmlMessage(int protocol) {
        byte[] xCountBuffer = new byte[1024];
        try {
            Logger.log("ReadXMLBT start");
            // The whole result of one read is parsed as the count, so extra bytes arriving in the
            // same read make parseInt throw. The text is decoded with the platform charset and cut
            // to bytesRead characters.
            int bytesRead = this.connectedThread.inputStream.read(xCountBuffer);
            String text = new String(xCountBuffer).substring(0, bytesRead);
            Logger.log("ReadXMLBT sCount:" + text);
            int count = Integer.parseInt(text);
            // A "Hello" reply follows each received header and chunk, which keeps the exchange in
            // lock step.
            this.writeSync("Hello".getBytes("UTF-8"));
            bytesRead = this.connectedThread.inputStream.read(xCountBuffer);
            text = new String(xCountBuffer).substring(0, bytesRead);
            Logger.log("ReadXMLBT bufferSize:" + text);
            int bufferSize = Integer.parseInt(text);
            // Rejecting negative values here keeps the running-total check below meaningful.
            if(count < 0 || bufferSize < 0) {
                throw new IOException("Invalid transfer size");
            }
            this.writeSync("Hello".getBytes("UTF-8"));
            // The initial capacity is capped at the 1024-byte read buffer, so a large announced
            // size allocates nothing up front and the stream grows as chunks arrive.
            ByteArrayOutputStream xBigBuffer = new ByteArrayOutputStream(Math.min(bufferSize, xCountBuffer.length));
            // Exactly count reads are made, each up to 1024 bytes; the total may stay below
            // bufferSize but never above it.
            for(int i = 0; i < count; i++) {
                Logger.log("ReadXMLBT Reading i:" + i);
                bytesRead = this.connectedThread.inputStream.read(xCountBuffer);
                Logger.log("ReadXMLBT Read bytes:" + bytesRead);
                // A result of -1 means the stream ended; the second test keeps the running total
                // at or below bufferSize.
                if(bytesRead < 0 || bytesRead > bufferSize - xBigBuffer.size()) {
                    throw new IOException("Received data does not match announced size");
                }
                xBigBuffer.write(xCountBuffer, 0, bytesRead);
                this.writeSync("Hello".getBytes("UTF-8"));
            }

            // From protocol 7 on, one extra read consumes a closing message, which is discarded
            // and not acknowledged.
            if(protocol >= 7) {
                this.connectedThread.inputStream.read(xCountBuffer);
                Logger.log("ReadXMLBT End");
            }

            return new String(xBigBuffer.toByteArray(), "UTF8");
        } catch(Exception e) {
            Logger.log("ReadXMLBT Error:" + e.getMessage());
            return "";
        }
    }

    /**
     * Cancels every worker thread, including the listener, so only the new connection remains. It
     * then starts a ConnectedThread on the socket, posts code 104 with the device name and sets
     * state 3 last.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        Logger.log("BluetoothChatService Bluetooth Connected");
        Log.d("BluetoothChatService", "connected");
        if(this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if(this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if(this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }

        this.connectedThread = new ConnectedThread(this, socket);
        this.connectedThread.start();
        if(this.handler != null) {
            Message msg = this.handler.obtainMessage(104);
            Bundle bundle = new Bundle();
            bundle.putString("device_name", device.getName());
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }

        this.setState2(3);
    }

    public synchronized void connect(String address) {
        // getRemoteDevice throws on a malformed address before any thread is touched.
        BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(address);
        Log.d("BluetoothChatService", "connect to: " + device);
        // A pending connect is cancelled only in state 2, and the listening thread is left
        // running.
        if(this.state == 2 && this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if(this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        // Both steps run under the lock, so no other synchronized method can run between starting
        // the thread and setting state 2.
        this.connectThread = new ConnectThread(this, device);
        this.connectThread.start();
        this.setState2(2);
    }

    /**
     * Writes the whole buffer to the connected stream. An IOException is only logged, so callers
     * cannot tell whether the bytes went out.
     */
    public void writeSync(byte[] buffer) {
        try {
            this.connectedThread.outputStream.write(buffer);
        } catch(IOException e) {
            Logger.log("writeSync Error:" + e.getMessage());
        }
    }

    /**
     * Same as writeSync, for count bytes starting at offset.
     */
    public void writeSyncRange(byte[] buffer, int offset, int count) {
        try {
            this.connectedThread.outputStream.write(buffer, offset, count);
        } catch(IOException e) {
            Logger.log("writeSync Error:" + e.getMessage());
        }
    }

    /**
     * True when the device has a Bluetooth adapter at all, whether or not it is switched on.
     */
    public boolean isAvailable() {
        boolean available = this.bluetoothAdapter != null ? true : false;
        return available;
    }

    /**
     * The action string equals BluetoothAdapter.ACTION_REQUEST_ENABLE; the caller launches this
     * intent for a result.
     */
    public Intent getEnableIntent() {
        Intent serverIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        return serverIntent;
    }

    public boolean isEnabled() {
        if(this.bluetoothAdapter == null) {
            return false;
        }

        return this.bluetoothAdapter.isEnabled();
    }

    /**
     * Cancels any connect or connected thread but keeps an already running AcceptThread rather
     * than starting a second one, then sets state 1.
     */
    public synchronized void start() {
        Log.d("BluetoothChatService", "start");
        if(this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if(this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if(this.acceptThread == null) {
            this.acceptThread = new AcceptThread(this);
            this.acceptThread.start();
        }

        this.setState2(1);
    }

    /**
     * True from connected until start, connect or stop clears the thread; the socket itself is not
     * checked.
     */
    public boolean isConnected() {
        boolean connected;
        if(this.connectedThread != null) {
            connected = true;
        } else {
            connected = false;
        }

        return connected;
    }

    /**
     * Cancels all three threads and sets state 0; a later start creates a fresh AcceptThread.
     */
    public synchronized void stop() {
        Log.d("BluetoothChatService", "stop");
        if(this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }

        if(this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }

        if(this.acceptThread != null) {
            this.acceptThread.cancel();
            this.acceptThread = null;
        }

        this.setState2(0);
    }

    /**
     * Receives an image as raw bytes. It returns null if the first reply is not exactly "True" or
     * if any step throws. An interruption of the initial 100 ms sleep is ignored.
     */
    public byte[] readImage() {
        try {
            Thread.sleep(100);
        } catch(Exception e) {
        }

        byte[] xCountBuffer = new byte[1024];
        try {
            Logger.log("ReadImageBT 1");
            int bytesRead = this.connectedThread.inputStream.read(xCountBuffer);
            String resp = new String(xCountBuffer).substring(0, bytesRead);
            this.writeSync("Hello".getBytes("UTF-8"));
            Logger.log("ReadImageBT 2");
            // The flag is acknowledged before it is checked, so a refused transfer still receives
            // its "Hello".
            if(resp.compareTo("True") != 0) {
                return null;
            }

            // From here on the exchange matches readXmlMessage, without the protocol-dependent
            // closing read.
            Logger.log("ReadImageBT Start Transfer");
            bytesRead = this.connectedThread.inputStream.read(xCountBuffer);
            String text = new String(xCountBuffer).substring(0, bytesRead);
            Logger.log("ReadImageBT sCount:" + text);
            int count = Integer.parseInt(text);
            this.writeSync("Hello".getBytes("UTF-8"));
            bytesRead = this.connectedThread.inputStream.read(xCountBuffer);
            text = new String(xCountBuffer).substring(0, bytesRead);
            Logger.log("ReadImageBT bufferSize:" + text);
            int bufferSize = Integer.parseInt(text);
            if(count < 0 || bufferSize < 0) {
                throw new IOException("Invalid transfer size");
            }
            this.writeSync("Hello".getBytes("UTF-8"));
            ByteArrayOutputStream xBigBuffer = new ByteArrayOutputStream(Math.min(bufferSize, xCountBuffer.length));
            int i = 0;
            while(i < count) {
                bytesRead = this.connectedThread.inputStream.read(xCountBuffer);
                if(bytesRead < 0 || bytesRead > bufferSize - xBigBuffer.size()) {
                    throw new IOException("Received data does not match announced size");
                }
                xBigBuffer.write(xCountBuffer, 0, bytesRead);
                this.writeSync("Hello".getBytes("UTF-8"));
                ++i;
            }

            Logger.log("ReadImageBT Done");
            return xBigBuffer.toByteArray();
        } catch(Exception e) {
            Logger.log("ReadImageBT Error:" + e.getMessage());
        }

        return null;
    }

    /**
     * Makes one read of up to 4096 bytes, decoded with the platform charset. It returns "" both
     * when nothing was read and when the read failed, so the two cases look alike.
     */
    public String readSync() {
        try {
            byte[] buffer = new byte[4096];
            int bytesRead = this.connectedThread.inputStream.read(buffer);
            if(bytesRead > 0) {
                return new String(buffer, 0, bytesRead);
            }

            return "";
        } catch(IOException e) {
            Logger.log("readSync Error:" + e.getMessage());
            return "";
        }
    }
}
