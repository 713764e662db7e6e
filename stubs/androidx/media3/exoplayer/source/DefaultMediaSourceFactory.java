// Stand-in for media3's DefaultMediaSourceFactory: what the player reads a media item through (a
// CacheDataSource.Factory: its cache first, then the network; none: the network) and the DRM
// session manager of a protected item. By default, as in media3, the manager sends key requests
// over HTTP to the item's licence URL.
package androidx.media3.exoplayer.source;

import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;

import R0.J_2;

public final class DefaultMediaSourceFactory {

    public final CacheDataSource.Factory dataSourceFactory;
    public DrmSessionManagerProvider drmSessionManagerProvider =
            item -> new R0.h_2.b_2().g(item.b.c.scheme, R0.I_2.d).a(new J_2(item.b.c.licenseUri, false, null));

    public DefaultMediaSourceFactory(CacheDataSource.Factory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public DefaultMediaSourceFactory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
        drmSessionManagerProvider = provider;
        return this;
    }
}
