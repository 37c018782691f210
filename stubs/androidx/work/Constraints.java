// Stand-in for androidx.work.Constraints (WorkManager is not served here): the conditions the
// stand-in WorkManager checks before it runs a worker.
package androidx.work;

public final class Constraints {
    final NetworkType requiredNetworkType;
    final boolean requiresBatteryNotLow;

    Constraints(Builder b) {
        requiredNetworkType = b.networkType;
        requiresBatteryNotLow = b.batteryNotLow;
    }

    public static final class Builder {
        NetworkType networkType = NetworkType.NOT_REQUIRED;
        boolean batteryNotLow;

        public Builder setRequiredNetworkType(NetworkType type) {
            networkType = type;
            return this;
        }

        public Builder setRequiresBatteryNotLow(boolean required) {
            batteryNotLow = required;
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }
}
