// Stand-in for Firebase Storage StorageTask (name never written by the code): a Task with b(...) listener aliases and progress listeners.
package com.google.firebase.c;

import com.google.android.gms.c.Task;
import com.google.android.gms.c.b_2;
import com.google.android.gms.c.c;

import java.util.ArrayList;
import java.util.List;

public class StorageTask<T> extends Task<T> {

    private final List<e<? super T>> progressListeners = new ArrayList<e<? super T>>();

    /** addOnFailureListener. */
    public StorageTask<T> b(b_2 listener) {
        a(listener);
        return this;
    }

    /** addOnSuccessListener. */
    public StorageTask<T> b(c<? super T> listener) {
        a(listener);
        return this;
    }

    /** addOnProgressListener; the stand-in reports one progress event, with the final snapshot. */
    public StorageTask<T> a(e<? super T> listener) {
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
        if (isCompleteSuccess()) {
            for (e<? super T> listener : progressListeners) {
                postProgress(listener);
            }
        }
        progressListeners.clear();
    }

    private void postProgress(final e<? super T> listener) {
        final T snapshot = getResultValue();
        postToMain(new Runnable() {
            @Override
            public void run() {
                listener.a(snapshot);
            }
        });
    }
}
