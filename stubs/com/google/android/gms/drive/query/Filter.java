// Stand-in for com.google.android.gms.drive.query.Filter (Drive is not served here): a test on
// one item's metadata.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public interface Filter {
    boolean matches(Metadata m);
}
