// Stand-in for media3's DefaultDrmSessionManager and its Builder, minified as R0.h_2 and R0.h_2.b_2.
// A session's key request carries the scheme's init data (the device stand-in decrypts nothing).
package R0;

import androidx.media3.exoplayer.drm.MediaDrmCallback;

import java.util.Map;
import java.util.UUID;

public final class h_2 {

    public final UUID uuid;
    public final A_2.c provider;
    public final MediaDrmCallback callback;

    private h_2(UUID uuid, A_2.c provider, MediaDrmCallback callback) {
        this.uuid = uuid;
        this.provider = provider;
        this.callback = callback;
    }

    /** Opens a session for the init data: its key request goes to the callback; a failure is the session's error. */
    public byte[] acquireSession(byte[] initData) throws m_2.a {
        try {
            return callback.executeKeyRequest(uuid, new A_2.KeyRequest(initData, ""));
        } catch (M_2 e) {
            throw new m_2.a(e);
        }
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
        public h_2 a(MediaDrmCallback callback) {
            return new h_2(uuid, provider, callback);
        }
    }
}
