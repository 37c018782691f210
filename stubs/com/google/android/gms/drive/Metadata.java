// Stand-in for com.google.android.gms.drive.Metadata (Drive is not served here).
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Map;

public final class Metadata {
    final DriveId id;
    final DriveId parent;
    final String mimeType;
    final Map<CustomPropertyKey, String> properties;

    Metadata(DriveId id, DriveId parent, String mimeType, Map<CustomPropertyKey, String> properties) {
        this.id = id;
        this.parent = parent;
        this.mimeType = mimeType;
        this.properties = properties;
    }

    public DriveId getDriveId() {
        return id;
    }

    public String getTitle() {
        return id.file.getName();
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * Always false in this stub; Drive reports whether the item is in the trash.
     */
    public boolean isTrashed() {
        return false;
    }

    public DriveId getParent() {
        return parent;
    }

    public Map<CustomPropertyKey, String> getCustomProperties() {
        return properties;
    }
}
