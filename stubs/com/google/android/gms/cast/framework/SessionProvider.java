// Stand-in for the Cast SDK's SessionProvider.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
