// Stand-in for android.support.v4.media.session.MediaSessionCompat (obfuscated as f.a.f), over android.media.session.MediaSession.
package android.support.v4.f.a;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.support.v4.f.j;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class f {
    /**
     * The callbacks of this process's sessions by token. The host here routes no transport controls from a
     * controller to its session, so MediaControllerCompat hands them to the callback of a session in this process.
     */
    static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS =
            Collections.synchronizedMap(new IdentityHashMap<MediaSession.Token, MediaSession.Callback>());

    private final MediaSession session;

    public f(Context context, String tag) {
        session = new MediaSession(context, tag);
    }

    public f(Context context, String tag, ComponentName mediaButtonReceiver, PendingIntent mediaButtonIntent) {
        this(context, tag);
        if (mediaButtonReceiver != null) {
            session.setMediaButtonBroadcastReceiver(mediaButtonReceiver);
        }
        if (mediaButtonIntent != null) {
            session.setMediaButtonReceiver(mediaButtonIntent);
        }
    }

    /** getSessionToken() */
    public Token a() {
        return new Token(session.getSessionToken());
    }

    /** setCallback(Callback) */
    public void a(a_2 callback) {
        session.setCallback(callback == null ? null : callback.callback);
        CALLBACKS.put(session.getSessionToken(), callback == null ? null : callback.callback);
    }

    /** setPlaybackState(PlaybackStateCompat) */
    public void a(n state) {
        session.setPlaybackState(state.state);
    }

    /** setMetadata(MediaMetadataCompat) */
    public void a(j metadata) {
        session.setMetadata(metadata == null ? null : metadata.metadata);
    }

    /** setActive(boolean) */
    public void a(boolean active) {
        session.setActive(active);
    }

    /** setFlags(int) */
    public void a(int flags) {
        session.setFlags(flags);
    }

    /** release() */
    public void b() {
        CALLBACKS.remove(session.getSessionToken());
        session.release();
    }

    /** MediaSessionCompat.Token (a type the code never names) */
    public static final class Token {
        public final MediaSession.Token token;

        Token(MediaSession.Token token) {
            this.token = token;
        }
    }

    /** MediaSessionCompat.Callback: the platform callback calls these hooks, which do nothing by default. */
    public abstract static class a_2 {
        final MediaSession.Callback callback = new MediaSession.Callback() {
            @Override
            public void onPlay() {
                b();
            }

            @Override
            public void onPause() {
                c();
            }

            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                c(mediaId, extras);
            }

            @Override
            public void onSkipToNext() {
                d();
            }

            @Override
            public void onSkipToPrevious() {
                e();
            }

            @Override
            public void onFastForward() {
                f();
            }

            @Override
            public void onRewind() {
                g();
            }

            @Override
            public void onStop() {
                h();
            }
        };

        public a_2() {
        }

        /** onPlay() */
        public void b() {
        }

        /** onPause() */
        public void c() {
        }

        /** onPlayFromMediaId(String, Bundle) */
        public void c(String mediaId, Bundle extras) {
        }

        /** onSkipToNext() */
        public void d() {
        }

        /** onSkipToPrevious() */
        public void e() {
        }

        /** onFastForward() */
        public void f() {
        }

        /** onRewind() */
        public void g() {
        }

        /** onStop() */
        public void h() {
        }
    }
}
