/*
 * Builds the DRM property set lazily on first request and then hands out that same object from one
 * process-wide instance.
 */
package vdo.support;

import android.media.UnsupportedSchemeException;

import org.json.JSONObject;

public class DrmInfoCache {

    public volatile static DrmInfoCache instance;
    public JSONObject info;

    public static DrmInfoCache getInstance() {
        if (instance == null) {
            synchronized (DrmInfoCache.class) {
                if (instance == null) {
                    instance = new DrmInfoCache();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent callers build the object once; if collecting throws, info stays
     * null and the next call tries again.
     */
    public synchronized JSONObject getInfo() throws UnsupportedSchemeException {
        if (info != null) {
            return info;
        }

        info = VdoUtils.getDrmInfo();
        return info;
    }
}
