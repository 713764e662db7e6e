// Stand-in for media3's DefaultDrmSessionManager and its Builder, minified as R0.h_2 and R0.h_2.b_2.
package R0;

import java.util.Map;
import java.util.UUID;

public final class h_2 {

    public final UUID uuid;
    public final A_2.c provider;
    public final J_2 callback;

    private h_2(UUID uuid, A_2.c provider, J_2 callback) {
        this.uuid = uuid;
        this.provider = provider;
        this.callback = callback;
    }

    public static final class b_2 {
        private UUID uuid;
        private A_2.c provider;

        /** setUuidAndExoMediaDrmProvider. */
        public b_2 g(UUID uuid, A_2.c provider) {
            this.uuid = uuid;
            this.provider = provider;
            return this;
        }

        /** setLoadErrorHandlingPolicy. */
        public b_2 c(Object loadErrorHandlingPolicy) {
            return this;
        }

        /** setKeyRequestParameters. */
        public b_2 b(Map<String, String> keyRequestParameters) {
            return this;
        }

        /** build. */
        public h_2 a(J_2 callback) {
            return new h_2(uuid, provider, callback);
        }
    }
}
