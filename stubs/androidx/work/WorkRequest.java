// Stand-in for androidx.work.WorkRequest (WorkManager is not served here): what to run, with its
// id, tags, constraints, first delay and, for periodic work, its interval.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class WorkRequest {
    final UUID id = UUID.randomUUID();
    final Class<? extends Worker> workerClass;
    final Set<String> tags;
    final Constraints constraints;
    final long initialDelayMillis;
    final long intervalMillis;

    WorkRequest(Class<? extends Worker> workerClass, Set<String> tags, Constraints constraints,
                long initialDelayMillis, long intervalMillis) {
        this.workerClass = workerClass;
        this.tags = new HashSet<>(tags);
        this.tags.add(workerClass.getName());
        this.constraints = constraints != null ? constraints : new Constraints.Builder().build();
        this.initialDelayMillis = initialDelayMillis;
        this.intervalMillis = intervalMillis;
    }

    public UUID getId() {
        return id;
    }
}
