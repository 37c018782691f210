// Stand-in for com.google.android.gms.drive.DriveId (Drive is not served here): names a file or
// folder of the stand-in Drive, which keeps them in a folder of this machine.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {
    final File file;

    DriveId(File file) {
        this.file = file;
    }

    public String encodeToString() {
        return "DriveId:" + file.getPath();
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    public DriveResource asDriveResource() {
        return new DriveResource(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && ((DriveId) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return encodeToString();
    }
}
