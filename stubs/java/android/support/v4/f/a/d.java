// Stand-in for android.support.v4.media.session.MediaControllerCompat (obfuscated as f.a.d), over android.media.session.MediaController.
package android.support.v4.f.a;

import android.content.Context;
import android.media.session.MediaController;

public final class d {
    private final MediaController controller;

    public d(Context context, f.Token token) {
        controller = new MediaController(context, token.token);
    }

    /** getTransportControls() */
    public TransportControls a() {
        return new TransportControls(controller.getTransportControls());
    }

    /** MediaControllerCompat.TransportControls (a type the code never names) */
    public static final class TransportControls {
        private final MediaController.TransportControls controls;

        TransportControls(MediaController.TransportControls controls) {
            this.controls = controls;
        }

        /** play() */
        public void a() {
            controls.play();
        }

        /** pause() */
        public void b() {
            controls.pause();
        }

        /** stop() */
        public void c() {
            controls.stop();
        }

        /** fastForward() */
        public void d() {
            controls.fastForward();
        }

        /** skipToNext() */
        public void e() {
            controls.skipToNext();
        }

        /** rewind() */
        public void f() {
            controls.rewind();
        }

        /** skipToPrevious() */
        public void g() {
            controls.skipToPrevious();
        }
    }
}
