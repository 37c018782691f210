// Stand-in for com.google.android.gms.drive.metadata.CustomPropertyKey (Drive is not served here).
package com.google.android.gms.drive.metadata;

/**
 * Keeps any key and visibility unchecked, while the library rejects invalid key characters.
 */
public final class CustomPropertyKey {
    public static final int PUBLIC = 0;

    private final String key;
    private final int visibility;

    public CustomPropertyKey(String key, int visibility) {
        this.key = key;
        this.visibility = visibility;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomPropertyKey && ((CustomPropertyKey) o).key.equals(key)
                && ((CustomPropertyKey) o).visibility == visibility;
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + visibility;
    }
}
