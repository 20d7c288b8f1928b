// Stand-in for android.support.v4.media.MediaDescriptionCompat (obfuscated as f.g), over android.media.MediaDescription.
package android.support.v4.f;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;

public final class g {
    final MediaDescription description;

    g(MediaDescription description) {
        this.description = description;
    }

    /** getMediaId() */
    public String a() {
        return description.getMediaId();
    }

    /** getTitle() */
    public CharSequence b() {
        return description.getTitle();
    }

    /** getSubtitle() */
    public CharSequence c() {
        return description.getSubtitle();
    }

    /** getIconUri() */
    public Uri d() {
        return description.getIconUri();
    }

    /** MediaDescriptionCompat.Builder */
    public static final class a_2 {
        private final MediaDescription.Builder builder = new MediaDescription.Builder();

        /** setMediaId(String) */
        public a_2 a(String mediaId) {
            builder.setMediaId(mediaId);
            return this;
        }

        /** setTitle(CharSequence) */
        public a_2 a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** setIconBitmap(Bitmap) */
        public a_2 a(Bitmap icon) {
            builder.setIconBitmap(icon);
            return this;
        }

        /** build() */
        public g a() {
            return new g(builder.build());
        }
    }
}
