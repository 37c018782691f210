// Stand-in for com.google.android.gms.drive.DriveResource (Drive is not served here).
package com.google.android.gms.drive;

public class DriveResource {
    final DriveId id;

    DriveResource(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }
}
