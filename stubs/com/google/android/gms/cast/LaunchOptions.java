// Stand-in for the Cast SDK's LaunchOptions.
package com.google.android.gms.cast;

public final class LaunchOptions {

    /**
     * Keeps only the relaunch flag, unlike the SDK's fuller options.
     */
    public final boolean relaunchIfRunning;

    LaunchOptions(boolean relaunchIfRunning) {
        this.relaunchIfRunning = relaunchIfRunning;
    }

    public static final class Builder {
        private boolean relaunchIfRunning;

        public Builder setRelaunchIfRunning(boolean value) {
            relaunchIfRunning = value;
            return this;
        }

        public LaunchOptions build() {
            return new LaunchOptions(relaunchIfRunning);
        }
    }
}
