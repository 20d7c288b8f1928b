// Stand-in for Play services Tasks OnSuccessListener (obfuscated as com.google.android.gms.c.c).
package com.google.android.gms.c;

public interface c<T> {
    void a(T result);
}
