// Stand-in for the Cast SDK's MediaSeekOptions and its Builder (a).
package H3;

public final class o_2 {

    public final long position;

    o_2(long position) {
        this.position = position;
    }

    public static final class a {
        private long position;

        /** setPosition, build. */
        public a d(long value) {
            position = value;
            return this;
        }

        public o_2 a() {
            return new o_2(position);
        }
    }
}
