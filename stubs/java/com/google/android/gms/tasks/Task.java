// Stand-in for Play services Tasks Task: completes once, listeners run on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete here, with public setters; the library's Task is abstract and is completed through
 * TaskCompletionSource.
 */
public class Task<T> {

    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<OnSuccessListener<? super T>>();
    private final List<OnFailureListener> failureListeners = new ArrayList<OnFailureListener>();

    /** A listener added after completion still fires. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        synchronized (this) {
            if (!complete) {
                successListeners.add(listener);
                return this;
            }
        }
        if (exception == null) {
            postSuccess(listener);
        }
        return this;
    }

    /** A listener added after completion still fires. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        synchronized (this) {
            if (!complete) {
                failureListeners.add(listener);
                return this;
            }
        }
        if (exception != null) {
            postFailure(listener);
        }
        return this;
    }

    /** Completes the task successfully (used by the stand-ins that create tasks). */
    public void setResult(T value) {
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            result = value;
            complete = true;
        }
        onComplete();
        for (OnSuccessListener<? super T> listener : successListeners) {
            postSuccess(listener);
        }
        successListeners.clear();
        failureListeners.clear();
    }

    /** Completes the task with a failure (used by the stand-ins that create tasks). */
    public void setException(Exception e) {
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            exception = e;
            complete = true;
        }
        onComplete();
        for (OnFailureListener listener : failureListeners) {
            postFailure(listener);
        }
        successListeners.clear();
        failureListeners.clear();
    }

    /** Hook for subclasses, called once on completion before the listeners are posted. */
    protected void onComplete() {
    }

    /**
     * The library's isComplete, isSuccessful and getResult are absent; subclasses read the state
     * through these protected methods instead.
     */
    protected synchronized boolean isDone() {
        return complete;
    }

    protected synchronized boolean isCompleteSuccess() {
        return complete && exception == null;
    }

    protected synchronized T getResultValue() {
        return result;
    }

    protected static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void postSuccess(final OnSuccessListener<? super T> listener) {
        final T value = result;
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(value);
            }
        });
    }

    private void postFailure(final OnFailureListener listener) {
        final Exception e = exception;
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(e);
            }
        });
    }
}
