// Stand-in for Play services Tasks OnFailureListener (obfuscated as com.google.android.gms.c.b_2).
package com.google.android.gms.c;

public interface b_2 {
    void a(Exception exception);
}
