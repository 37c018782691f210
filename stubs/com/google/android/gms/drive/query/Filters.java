// Stand-in for com.google.android.gms.drive.query.Filters (Drive is not served here).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.DriveId;

import java.util.ArrayList;
import java.util.List;

public final class Filters {
    private Filters() {
    }

    public static Filter in(SearchableField field, DriveId parent) {
        return m -> field == SearchableField.PARENTS && parent != null && parent.equals(m.getParent());
    }

    public static Filter eq(SearchableField field, Object value) {
        if (field == SearchableField.TITLE) return m -> m.getTitle().equals(value);
        if (field == SearchableField.MIME_TYPE) return m -> m.getMimeType().equals(value);
        if (field == SearchableField.TRASHED) return m -> value.equals(m.isTrashed());
        // Any other field matches no item in this stub, whereas Drive compares that field too.
        return m -> false;
    }

    public static Filter and(Iterable<Filter> filters) {
        List<Filter> all = new ArrayList<>();
        for (Filter f : filters) all.add(f);
        return m -> {
            for (Filter f : all) {
                if (!f.matches(m)) return false;
            }
            return true;
        };
    }
}
