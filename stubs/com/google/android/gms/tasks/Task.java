// Stand-in for com.google.android.gms.tasks.Task (Play services are not served here): the
// outcome of a call that the stand-in Drive has already finished, a result or a failure.
package com.google.android.gms.tasks;

public class Task<T> {
    final T result;
    final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }
}
