// Stand-in for android.support.v4.media.session.MediaControllerCompat (obfuscated as f.a.d), over android.media.session.MediaController.
package android.support.v4.f.a;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;

public final class d {
    private final MediaController controller;
    private final MediaSession.Token token;

    public d(Context context, f.Token token) {
        controller = new MediaController(context, token.token);
        this.token = token.token;
    }

    /** getTransportControls(): to the session's callback when the session is in this process (see f.CALLBACKS). */
    public TransportControls a() {
        MediaSession.Callback local = f.CALLBACKS.get(token);
        return local != null ? new TransportControls(local) : new TransportControls(controller.getTransportControls());
    }

    /** MediaControllerCompat.TransportControls (a type the code never names) */
    public static final class TransportControls {
        private final MediaController.TransportControls controls;
        private final MediaSession.Callback local;

        TransportControls(MediaController.TransportControls controls) {
            this.controls = controls;
            this.local = null;
        }

        TransportControls(MediaSession.Callback local) {
            this.controls = null;
            this.local = local;
        }

        /** play() */
        public void a() {
            if (local != null) local.onPlay(); else controls.play();
        }

        /** pause() */
        public void b() {
            if (local != null) local.onPause(); else controls.pause();
        }

        /** stop() */
        public void c() {
            if (local != null) local.onStop(); else controls.stop();
        }

        /** fastForward() */
        public void d() {
            if (local != null) local.onFastForward(); else controls.fastForward();
        }

        /** skipToNext() */
        public void e() {
            if (local != null) local.onSkipToNext(); else controls.skipToNext();
        }

        /** rewind() */
        public void f() {
            if (local != null) local.onRewind(); else controls.rewind();
        }

        /** skipToPrevious() */
        public void g() {
            if (local != null) local.onSkipToPrevious(); else controls.skipToPrevious();
        }
    }
}
