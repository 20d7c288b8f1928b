// Stand-in for Firebase Storage UploadTask (obfuscated as com.google.firebase.c.k).
package com.google.firebase.c;

public class k extends StorageTask<k.a_2> {

    /** UploadTask.TaskSnapshot. */
    public static class a_2 {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final g metadata;

        a_2(long bytesTransferred, long totalByteCount, g metadata) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.metadata = metadata;
        }

        /** getBytesTransferred. */
        public long b() {
            return bytesTransferred;
        }

        /** getTotalByteCount; always above zero. */
        public long c() {
            return totalByteCount;
        }

        /** getMetadata. */
        public g d() {
            return metadata;
        }
    }
}
