// Stand-in for Firebase Storage StorageTask: a Task whose listener methods return the StorageTask, with progress listeners.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the library's pause, resume and cancel.
 */
public class StorageTask<T> extends Task<T> {

    private final List<OnProgressListener<? super T>> progressListeners = new ArrayList<OnProgressListener<? super T>>();

    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    /** The stand-in reports one progress event, with the final snapshot. */
    public StorageTask<T> addOnProgressListener(OnProgressListener<? super T> listener) {
        synchronized (this) {
            if (!isDone()) {
                progressListeners.add(listener);
                return this;
            }
        }
        if (isCompleteSuccess()) {
            postProgress(listener);
        }
        return this;
    }

    @Override
    protected void onComplete() {
        // Progress goes out only after success, so a failed upload reports none, unlike the
        // library, which reports progress while bytes move.
        if (isCompleteSuccess()) {
            for (OnProgressListener<? super T> listener : progressListeners) {
                postProgress(listener);
            }
        }
        progressListeners.clear();
    }

    private void postProgress(final OnProgressListener<? super T> listener) {
        final T snapshot = getResultValue();
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(snapshot);
            }
        });
    }
}
