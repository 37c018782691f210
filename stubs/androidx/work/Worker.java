// Stand-in for androidx.work.Worker (WorkManager is not served here): a unit of background work
// that the stand-in WorkManager creates with its no-argument constructor and runs.
package androidx.work;

import android.content.Context;

public abstract class Worker {
    public enum Result { SUCCESS, FAILURE, RETRY }

    private Context appContext;

    public abstract Result doWork();

    public final Context getApplicationContext() {
        return appContext;
    }

    void setApplicationContext(Context context) {
        appContext = context;
    }
}
