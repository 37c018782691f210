// Stand-in for androidx.work.WorkManager (not served here): a small working scheduler on a
// scheduled executor. One-time work runs after its delay, periodic work when enqueued and then
// after each interval; work whose network constraint is not met is tried again a minute later,
// and a worker answering RETRY runs again after 30 seconds. The context handed to the workers is
// the running application's.
package androidx.work;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WorkManager {
    private static final long CONSTRAINT_RETRY_MILLIS = 60_000L;
    private static final long BACKOFF_MILLIS = 30_000L;
    private static WorkManager instance;

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "WorkManager");
        t.setDaemon(true);
        return t;
    });
    /**
     * Requests are kept only in memory, so pending work is lost when the process ends, unlike
     * WorkManager, which keeps its work in a database.
     */
    private final Map<UUID, WorkRequest> requests = new HashMap<>();
    private final Map<UUID, ScheduledFuture<?>> futures = new HashMap<>();

    /**
     * Creates the instance on first call, whereas WorkManager's context-less getInstance throws if
     * WorkManager was never initialised.
     */
    public static synchronized WorkManager getInstance() {
        if (instance == null) {
            instance = new WorkManager();
        }
        return instance;
    }

    public void enqueue(WorkRequest... workRequests) {
        for (WorkRequest request : workRequests) {
            synchronized (this) {
                requests.put(request.id, request);
            }
            schedule(request, request.initialDelayMillis);
        }
    }

    public synchronized void cancelWorkById(UUID id) {
        requests.remove(id);
        ScheduledFuture<?> f = futures.remove(id);
        if (f != null) {
            f.cancel(false);
        }
    }

    public void cancelAllWorkByTag(String tag) {
        ArrayList<UUID> ids = new ArrayList<>();
        synchronized (this) {
            for (WorkRequest r : requests.values()) {
                if (r.tags.contains(tag)) {
                    ids.add(r.id);
                }
            }
        }
        for (UUID id : ids) {
            cancelWorkById(id);
        }
    }

    private synchronized void schedule(WorkRequest request, long delayMillis) {
        if (!requests.containsKey(request.id)) {
            return;
        }
        futures.put(request.id, executor.schedule(() -> run(request), delayMillis, TimeUnit.MILLISECONDS));
    }

    private void run(WorkRequest request) {
        synchronized (this) {
            if (!requests.containsKey(request.id)) {
                return;
            }
        }
        Context context = ActivityThread.currentApplication();
        if (!constraintsMet(context, request.constraints)) {
            schedule(request, CONSTRAINT_RETRY_MILLIS);
            return;
        }
        Worker.Result result;
        try {
            Worker worker = request.workerClass.getDeclaredConstructor().newInstance();
            worker.setApplicationContext(context);
            result = worker.doWork();
        } catch (Exception | LinkageError e) {
            result = Worker.Result.FAILURE;
        }
        if (request.intervalMillis > 0) {
            schedule(request, request.intervalMillis);
        } else if (result == Worker.Result.RETRY) {
            schedule(request, BACKOFF_MILLIS);
        } else {
            synchronized (this) {
                requests.remove(request.id);
                futures.remove(request.id);
            }
        }
    }

    private static boolean constraintsMet(Context context, Constraints constraints) {
        // Only the network constraint is checked; requiresBatteryNotLow is ignored here, although
        // WorkManager waits for the battery.
        if (constraints.requiredNetworkType != NetworkType.CONNECTED) {
            return true;
        }
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
