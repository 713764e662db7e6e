// Stand-in for media3-session's SessionToken: names the session service a controller connects to.
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;

public final class SessionToken {

    final ComponentName service;

    public SessionToken(Context context, ComponentName service) {
        this.service = service;
    }
}
