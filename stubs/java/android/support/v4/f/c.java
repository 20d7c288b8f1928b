// Stand-in for android.support.v4.media.MediaBrowserServiceCompat (obfuscated as f.c), over android.service.media.MediaBrowserService.
package android.support.v4.f;

import android.media.browse.MediaBrowser;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import java.util.ArrayList;
import java.util.List;

public abstract class c extends MediaBrowserService {

    /** onGetRoot(String, int, Bundle) */
    public abstract a_2 a(String clientPackageName, int clientUid, Bundle rootHints);

    /** onLoadChildren(String, Result) */
    public abstract void a(String parentId, h<List<android.support.v4.f.a_2.a_3>> result);

    /** setSessionToken(Token) */
    public void a(android.support.v4.f.a.f.Token token) {
        setSessionToken(token.token);
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        a_2 root = a(clientPackageName, clientUid, rootHints);
        return root == null ? null : root.root;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
        a(parentId, new h<List<android.support.v4.f.a_2.a_3>>(result));
    }

    /** MediaBrowserServiceCompat.BrowserRoot */
    public static final class a_2 {
        final BrowserRoot root;

        public a_2(String rootId, Bundle extras) {
            root = new BrowserRoot(rootId, extras);
        }
    }

    /** MediaBrowserServiceCompat.Result: hands a list of MediaItem on to the platform result. */
    public static class h<T> {
        private final Result<List<MediaBrowser.MediaItem>> result;

        h(Result<List<MediaBrowser.MediaItem>> result) {
            this.result = result;
        }

        /** sendResult(T) */
        public void a(T items) {
            List<MediaBrowser.MediaItem> list = null;
            if (items != null) {
                list = new ArrayList<MediaBrowser.MediaItem>();
                for (Object item : (List<?>) items) {
                    list.add(((android.support.v4.f.a_2.a_3) item).item);
                }
            }
            result.sendResult(list);
        }
    }
}
