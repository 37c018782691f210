// Stand-in for com.google.android.gms.drive.MetadataChangeSet (Drive is not served here).
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds only a title, a MIME type and custom properties kept in the order first set.
 */
public final class MetadataChangeSet {
    final String title;
    final String mimeType;
    final Map<CustomPropertyKey, String> properties;

    MetadataChangeSet(Builder b) {
        title = b.title;
        mimeType = b.mimeType;
        properties = b.properties;
    }

    public static final class Builder {
        String title;
        String mimeType;
        final Map<CustomPropertyKey, String> properties = new LinkedHashMap<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setCustomProperty(CustomPropertyKey key, String value) {
            properties.put(key, value);
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(this);
        }
    }
}
