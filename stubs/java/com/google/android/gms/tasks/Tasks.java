// Stand-in for Google Play services' Tasks: makes Tasks that are already complete.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<TResult>(null, e);
    }
}
