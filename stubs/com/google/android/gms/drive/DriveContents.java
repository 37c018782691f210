// Stand-in for com.google.android.gms.drive.DriveContents (Drive is not served here): what is
// written is kept in memory until it is committed or a file is created from it.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DriveContents {
    final File file;
    final ByteArrayOutputStream written = new ByteArrayOutputStream();
    InputStream input;

    DriveContents(File file) {
        this.file = file;
    }

    public OutputStream getOutputStream() {
        return written;
    }

    public InputStream getInputStream() throws IOException {
        if (input == null) {
            input = new FileInputStream(file);
        }
        return input;
    }
}
