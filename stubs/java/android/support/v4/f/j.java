// Stand-in for android.support.v4.media.MediaMetadataCompat (obfuscated as f.j), over android.media.MediaMetadata.
package android.support.v4.f;

import android.graphics.Bitmap;
import android.media.MediaMetadata;

public final class j {
    public final MediaMetadata metadata;

    j(MediaMetadata metadata) {
        this.metadata = metadata;
    }

    /** getDescription() */
    public g a() {
        return new g(metadata.getDescription());
    }

    /** MediaMetadataCompat.Builder */
    public static final class a_2 {
        private final MediaMetadata.Builder builder = new MediaMetadata.Builder();

        /** putString(String, String) */
        public a_2 a(String key, String value) {
            builder.putString(key, value);
            return this;
        }

        /** putLong(String, long) */
        public a_2 a(String key, long value) {
            builder.putLong(key, value);
            return this;
        }

        /** putBitmap(String, Bitmap) */
        public a_2 a(String key, Bitmap value) {
            builder.putBitmap(key, value);
            return this;
        }

        /** build() */
        public j a() {
            return new j(builder.build());
        }
    }
}
