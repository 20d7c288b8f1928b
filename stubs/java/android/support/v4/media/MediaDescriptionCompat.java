// Stand-in for android.support.v4.media.MediaDescriptionCompat, over android.media.MediaDescription.
package android.support.v4.media;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;

/**
 * Every description wraps a platform MediaDescription, which exists only from API 21. The
 * library's class keeps its own fields and also works below that level.
 */
public final class MediaDescriptionCompat {
    final MediaDescription description;

    MediaDescriptionCompat(MediaDescription description) {
        this.description = description;
    }

    public String getMediaId() {
        return description.getMediaId();
    }

    public CharSequence getTitle() {
        return description.getTitle();
    }

    public CharSequence getSubtitle() {
        return description.getSubtitle();
    }

    public Uri getIconUri() {
        return description.getIconUri();
    }

    /**
     * Only the media id, title and icon bitmap can be set here. For a description built this way,
     * getSubtitle and getIconUri therefore always return null.
     */
    public static final class Builder {
        private final MediaDescription.Builder builder = new MediaDescription.Builder();

        public Builder setMediaId(String mediaId) {
            builder.setMediaId(mediaId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setIconBitmap(Bitmap icon) {
            builder.setIconBitmap(icon);
            return this;
        }

        public MediaDescriptionCompat build() {
            return new MediaDescriptionCompat(builder.build());
        }
    }
}
