// Stand-in for com.google.android.gms.drive.query.SearchableField (Drive is not served here).
package com.google.android.gms.drive.query;

/**
 * Bare markers holding no field type or name.
 */
public final class SearchableField {
    public static final SearchableField TITLE = new SearchableField();
    public static final SearchableField MIME_TYPE = new SearchableField();
    public static final SearchableField TRASHED = new SearchableField();
    public static final SearchableField PARENTS = new SearchableField();

    private SearchableField() {
    }
}
