// Stand-in for com.google.android.gms.drive.DriveFile (Drive is not served here).
package com.google.android.gms.drive;

public class DriveFile extends DriveResource {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    DriveFile(DriveId id) {
        super(id);
    }
}
