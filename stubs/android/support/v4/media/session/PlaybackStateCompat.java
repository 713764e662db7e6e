// Stand-in for the support library's PlaybackStateCompat.
package android.support.v4.media.session;

public final class PlaybackStateCompat {

    public static final long ACTION_PAUSE = 2L;
    public static final long ACTION_PLAY = 4L;
    public static final long ACTION_PLAY_PAUSE = 512L;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_PLAYING = 3;

    public final int state;
    public final long position;
    public final float speed;
    private final long actions;

    PlaybackStateCompat(int state, long position, float speed, long actions) {
        this.state = state;
        this.position = position;
        this.speed = speed;
        this.actions = actions;
    }

    public long getActions() {
        return actions;
    }

    public static final class Builder {
        private int state;
        private long position;
        private float speed;
        private long actions;

        public Builder setActions(long value) {
            actions = value;
            return this;
        }

        /**
         * No update time is recorded, unlike the support library, which stamps the state with the
         * elapsed realtime when it is set.
         */
        public Builder setState(int state, long position, float speed) {
            this.state = state;
            this.position = position;
            this.speed = speed;
            return this;
        }

        public PlaybackStateCompat build() {
            return new PlaybackStateCompat(state, position, speed, actions);
        }
    }
}
