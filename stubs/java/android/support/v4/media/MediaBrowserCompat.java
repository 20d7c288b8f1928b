// Stand-in for android.support.v4.media.MediaBrowserCompat: holder of MediaItem.
package android.support.v4.media;

import android.media.browse.MediaBrowser;

public final class MediaBrowserCompat {

    /** Over android.media.browse.MediaBrowser.MediaItem (flags 1 browsable, 2 playable). */
    public static class MediaItem {
        final MediaBrowser.MediaItem item;

        public MediaItem(MediaDescriptionCompat description, int flags) {
            // A null description throws NullPointerException here, not the library's
            // IllegalArgumentException.
            item = new MediaBrowser.MediaItem(description.description, flags);
        }
    }
}
