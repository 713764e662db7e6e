// Stand-in for the Cast SDK's CastOptions.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

public final class CastOptions {

    public final LaunchOptions launchOptions;
    public final String receiverApplicationId;
    public final CastMediaOptions castMediaOptions;

    CastOptions(Builder b) {
        launchOptions = b.launchOptions;
        receiverApplicationId = b.receiverApplicationId;
        castMediaOptions = b.castMediaOptions;
    }

    public static final class Builder {
        /**
         * Unset options stay null here, whereas the Cast SDK's builder starts with default launch
         * and media options.
         */
        private LaunchOptions launchOptions;
        private String receiverApplicationId;
        private CastMediaOptions castMediaOptions;

        public Builder setLaunchOptions(LaunchOptions value) {
            launchOptions = value;
            return this;
        }

        public Builder setReceiverApplicationId(String value) {
            receiverApplicationId = value;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions value) {
            castMediaOptions = value;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(this);
        }
    }
}
