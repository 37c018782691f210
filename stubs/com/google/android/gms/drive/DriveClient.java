// Stand-in for com.google.android.gms.drive.DriveClient (Drive is not served here): the local
// folder is always up to date, so a sync request has nothing to fetch.
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveClient {
    private final DriveResourceClient store;

    DriveClient(DriveResourceClient store) {
        this.store = store;
    }

    public Task<Void> requestSync() {
        return store.root == null ? Tasks.forException(new IllegalStateException("Not signed in"))
                : Tasks.forResult(null);
    }
}
