// Stand-in for android.support.v4.media.session.PlaybackStateCompat (obfuscated as f.a.n), over android.media.session.PlaybackState.
package android.support.v4.f.a;

import android.media.session.PlaybackState;

public final class n {
    final PlaybackState state;

    n(PlaybackState state) {
        this.state = state;
    }

    /** PlaybackStateCompat.Builder */
    public static final class a_2 {
        private final PlaybackState.Builder builder = new PlaybackState.Builder();

        /** setActions(long) */
        public a_2 a(long actions) {
            builder.setActions(actions);
            return this;
        }

        /** setState(int, long, float, long) */
        public a_2 a(int state, long position, float playbackSpeed, long updateTime) {
            builder.setState(state, position, playbackSpeed, updateTime);
            return this;
        }

        /** build() */
        public n a() {
            return new n(builder.build());
        }
    }
}
