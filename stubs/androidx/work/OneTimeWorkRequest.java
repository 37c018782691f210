// Stand-in for androidx.work.OneTimeWorkRequest (WorkManager is not served here).
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest extends WorkRequest {
    OneTimeWorkRequest(Builder b) {
        // A retry here always waits a fixed 30 seconds; WorkManager's default backoff grows
        // exponentially instead.
        super(b.workerClass, b.tags, b.constraints, b.delayMillis, 0);
    }

    public static final class Builder {
        final Class<? extends Worker> workerClass;
        final Set<String> tags = new HashSet<>();
        Constraints constraints;
        long delayMillis;

        public Builder(Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setConstraints(Constraints c) {
            constraints = c;
            return this;
        }

        public Builder setInitialDelay(long duration, TimeUnit unit) {
            delayMillis = Math.max(0, unit.toMillis(duration));
            return this;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(this);
        }
    }
}
