// Stand-in for androidx.work.PeriodicWorkRequest (WorkManager is not served here): runs once
// when enqueued, then again after each interval.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest extends WorkRequest {
    PeriodicWorkRequest(Builder b) {
        super(b.workerClass, b.tags, b.constraints, 0, b.intervalMillis);
    }

    public static final class Builder {
        final Class<? extends Worker> workerClass;
        final long intervalMillis;
        final Set<String> tags = new HashSet<>();
        Constraints constraints;

        public Builder(Class<? extends Worker> workerClass, long repeatInterval, TimeUnit unit) {
            this.workerClass = workerClass;
            // Intervals under one millisecond are raised to one here, whereas WorkManager raises
            // any interval below 15 minutes to 15 minutes.
            this.intervalMillis = Math.max(1, unit.toMillis(repeatInterval));
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public Builder setConstraints(Constraints c) {
            constraints = c;
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
