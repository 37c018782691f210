// Stand-in for com.google.android.gms.drive.MetadataBuffer (Drive is not served here).
package com.google.android.gms.drive;

import java.util.List;

public final class MetadataBuffer {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    /**
     * Does nothing here; Drive frees the buffer's data.
     */
    public void release() {
    }
}
