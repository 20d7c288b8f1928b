// Stand-in for android.support.v4.media.session.MediaControllerCompat, over android.media.session.MediaController.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSession;

public final class MediaControllerCompat {
    private final MediaController controller;
    private final MediaSession.Token token;

    public MediaControllerCompat(Context context, MediaSessionCompat.Token token) {
        controller = new MediaController(context, token.token);
        this.token = token.token;
    }

    /** To the session's callback when the session is in this process (see MediaSessionCompat.CALLBACKS). */
    public TransportControls getTransportControls() {
        // For a session in this process the hook runs at once on the calling thread, while the
        // library always goes through the session's binder and posts the call to the session's own
        // handler.
        MediaSession.Callback local = MediaSessionCompat.CALLBACKS.get(token);
        return local != null ? new TransportControls(local) : new TransportControls(controller.getTransportControls());
    }

    /** A type the code never names. */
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

        public void play() {
            if (local != null) local.onPlay(); else controls.play();
        }

        public void pause() {
            if (local != null) local.onPause(); else controls.pause();
        }

        public void stop() {
            if (local != null) local.onStop(); else controls.stop();
        }

        public void fastForward() {
            if (local != null) local.onFastForward(); else controls.fastForward();
        }

        public void skipToNext() {
            if (local != null) local.onSkipToNext(); else controls.skipToNext();
        }

        public void rewind() {
            if (local != null) local.onRewind(); else controls.rewind();
        }

        public void skipToPrevious() {
            if (local != null) local.onSkipToPrevious(); else controls.skipToPrevious();
        }
    }
}
