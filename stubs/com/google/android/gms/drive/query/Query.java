// Stand-in for com.google.android.gms.drive.query.Query (Drive is not served here).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches when every added filter accepts the item, so no filters match all.
 */
public final class Query {
    private final List<Filter> filters;

    Query(List<Filter> filters) {
        this.filters = filters;
    }

    public boolean matches(Metadata m) {
        for (Filter f : filters) {
            if (!f.matches(m)) return false;
        }
        return true;
    }

    public static final class Builder {
        private final List<Filter> filters = new ArrayList<>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(filters);
        }
    }
}
