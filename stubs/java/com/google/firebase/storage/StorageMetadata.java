// Stand-in for Firebase Storage StorageMetadata.
package com.google.firebase.storage;

public class StorageMetadata {
    private final String path;
    private final long sizeBytes;
    private final long updatedTimeMillis;

    StorageMetadata(String path, long sizeBytes, long updatedTimeMillis) {
        this.path = path;
        this.sizeBytes = sizeBytes;
        this.updatedTimeMillis = updatedTimeMillis;
    }

    /**
     * The only getter here, while the library also offers getPath and getSizeBytes.
     */
    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }

    @Override
    public String toString() {
        return "StorageMetadata{path=" + path + ", size=" + sizeBytes + ", updated=" + updatedTimeMillis + "}";
    }
}
