// Stand-in for Google Play services' Task: the result of an operation. The stand-ins complete
// their Tasks at once (Tasks.forResult / forException); listeners are called on the main thread,
// posted there as the real Task does.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        return result;
    }

    /**
     * The listener is tied to the activity: once the activity is destroyed it is not called.
     */
    public Task<TResult> addOnSuccessListener(final Activity activity,
                                              final OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isDestroyed())
                        listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }
}
