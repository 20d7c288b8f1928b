// Stand-in for Firebase Storage OnProgressListener (obfuscated as com.google.firebase.c.e).
package com.google.firebase.c;

public interface e<T> {
    void a(T snapshot);
}
