// Stand-in for android.support.v4.media.session.MediaSessionCompat, over android.media.session.MediaSession.
package android.support.v4.media.session;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class MediaSessionCompat {
    /**
     * The callbacks of this process's sessions by token. The host here routes no transport controls from a
     * controller to its session, so MediaControllerCompat hands them to the callback of a session in this process.
     */
    static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS =
            Collections.synchronizedMap(new IdentityHashMap<MediaSession.Token, MediaSession.Callback>());

    private final MediaSession session;

    public MediaSessionCompat(Context context, String tag) {
        session = new MediaSession(context, tag);
    }

    public MediaSessionCompat(Context context, String tag, ComponentName mediaButtonReceiver, PendingIntent mediaButtonIntent) {
        this(context, tag);
        if (mediaButtonReceiver != null) {
            session.setMediaButtonBroadcastReceiver(mediaButtonReceiver);
        }
        if (mediaButtonIntent != null) {
            session.setMediaButtonReceiver(mediaButtonIntent);
        }
    }

    public Token getSessionToken() {
        return new Token(session.getSessionToken());
    }

    public void setCallback(Callback callback) {
        session.setCallback(callback == null ? null : callback.callback);
        CALLBACKS.put(session.getSessionToken(), callback == null ? null : callback.callback);
    }

    public void setPlaybackState(PlaybackStateCompat state) {
        session.setPlaybackState(state.state);
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        session.setMetadata(metadata == null ? null : metadata.metadata);
    }

    public void setActive(boolean active) {
        session.setActive(active);
    }

    public void setFlags(int flags) {
        session.setFlags(flags);
    }

    public void release() {
        CALLBACKS.remove(session.getSessionToken());
        session.release();
    }

    public static final class Token {
        public final MediaSession.Token token;

        Token(MediaSession.Token token) {
            this.token = token;
        }
    }

    /** The platform callback calls these hooks, which do nothing by default. */
    public abstract static class Callback {
        /**
         * Only these eight hooks are forwarded, so commands such as seekTo reach the platform
         * callback's empty defaults, whereas the library's Callback offers hooks for them too.
         */
        final MediaSession.Callback callback = new MediaSession.Callback() {
            @Override
            public void onPlay() {
                Callback.this.onPlay();
            }

            @Override
            public void onPause() {
                Callback.this.onPause();
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                Callback.this.onPlayFromMediaId(mediaId, extras);
            }

            @Override
            public void onSkipToNext() {
                Callback.this.onSkipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                Callback.this.onSkipToPrevious();
            }

            @Override
            public void onFastForward() {
                Callback.this.onFastForward();
            }

            @Override
            public void onRewind() {
                Callback.this.onRewind();
            }

            @Override
            public void onStop() {
                Callback.this.onStop();
            }
        };

        public Callback() {
        }

        public void onPlay() {
        }

        public void onPause() {
        }

        public void onPlayFromMediaId(String mediaId, Bundle extras) {
        }

        public void onSkipToNext() {
        }

        public void onSkipToPrevious() {
        }

        public void onFastForward() {
        }

        public void onRewind() {
        }

        public void onStop() {
        }
    }
}
