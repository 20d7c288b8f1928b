// Stand-in for Firebase Storage StorageMetadata (obfuscated as com.google.firebase.c.g).
package com.google.firebase.c;

public class g {
    private final String path;
    private final long sizeBytes;
    private final long updatedTimeMillis;

    g(String path, long sizeBytes, long updatedTimeMillis) {
        this.path = path;
        this.sizeBytes = sizeBytes;
        this.updatedTimeMillis = updatedTimeMillis;
    }

    /** getUpdatedTimeMillis. */
    public long b() {
        return updatedTimeMillis;
    }

    @Override
    public String toString() {
        return "StorageMetadata{path=" + path + ", size=" + sizeBytes + ", updated=" + updatedTimeMillis + "}";
    }
}
