package com.talvevo.vcorganizer;

import android.bluetooth.BluetoothSocket;

import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps a private static Bluetooth socket, output stream and fixed UUID, and no code here reads or
 * sets them.
 */
public class BluetoothHolder {
    private static BluetoothSocket socket;   
    private static final UUID uuid = UUID.fromString("E075D486-E23D-8888-9999-DAA1F6A5B172");
    private static OutputStream outputStream;
}
