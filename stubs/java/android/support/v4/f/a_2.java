// Stand-in for android.support.v4.media.MediaBrowserCompat (obfuscated as f.a): holder of MediaItem.
package android.support.v4.f;

import android.media.browse.MediaBrowser;

public final class a_2 {

    /** MediaBrowserCompat.MediaItem, over android.media.browse.MediaBrowser.MediaItem (flags 1 browsable, 2 playable) */
    public static class a_3 {
        final MediaBrowser.MediaItem item;

        public a_3(g description, int flags) {
            item = new MediaBrowser.MediaItem(description.description, flags);
        }
    }
}
