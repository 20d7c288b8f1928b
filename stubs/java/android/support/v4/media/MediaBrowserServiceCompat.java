// Stand-in for android.support.v4.media.MediaBrowserServiceCompat, over android.service.media.MediaBrowserService.
package android.support.v4.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.os.IBinder;
import android.service.media.MediaBrowserService;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class MediaBrowserServiceCompat extends Service {
    private final Platform platform = new Platform();

    public abstract BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints);

    public abstract void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result);

    public void setSessionToken(MediaSessionCompat.Token token) {
        // A null token throws NullPointerException here, where the library throws
        // IllegalArgumentException.
        platform.setSessionToken(token.token);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        platform.attach(this);
        platform.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return platform.onBind(intent);
    }

    /** The platform service that clients bind to: it asks this service for the root and the children. */
    private class Platform extends MediaBrowserService {
        void attach(Context base) {
            attachBaseContext(base);
        }

        @Override
        public MediaBrowserService.BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
            MediaBrowserServiceCompat.BrowserRoot root = MediaBrowserServiceCompat.this.onGetRoot(clientPackageName, clientUid, rootHints);
            return root == null ? null : root.root;
        }

        @Override
        public void onLoadChildren(String parentId, MediaBrowserService.Result<List<MediaBrowser.MediaItem>> result) {
            MediaBrowserServiceCompat.this.onLoadChildren(parentId, new MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>>(result));
        }
    }

    public static final class BrowserRoot {
        final MediaBrowserService.BrowserRoot root;

        public BrowserRoot(String rootId, Bundle extras) {
            root = new MediaBrowserService.BrowserRoot(rootId, extras);
        }
    }

    /** Hands a list of MediaItem on to the platform result. */
    public static class Result<T> {
        private final MediaBrowserService.Result<List<MediaBrowser.MediaItem>> result;

        Result(MediaBrowserService.Result<List<MediaBrowser.MediaItem>> result) {
            this.result = result;
        }

        public void sendResult(T items) {
            List<MediaBrowser.MediaItem> list = null;
            if (items != null) {
                list = new ArrayList<MediaBrowser.MediaItem>();
                for (Object item : (List<?>) items) {
                    list.add(((MediaBrowserCompat.MediaItem) item).item);
                }
            }
            result.sendResult(list);
        }
    }
}
