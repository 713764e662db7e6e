// Stand-in for the Cast SDK's NotificationOptions.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public final class NotificationOptions {

    public final List<String> actions;
    public final int[] compatActionIndices;
    public final String targetActivityClassName;

    NotificationOptions(Builder b) {
        actions = b.actions;
        compatActionIndices = b.compatActionIndices;
        targetActivityClassName = b.targetActivityClassName;
    }

    public static final class Builder {
        private List<String> actions;
        private int[] compatActionIndices;
        private String targetActivityClassName;

        /**
         * Stored unchecked here; the Cast SDK throws for null actions or out-of-range compact
         * indices.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            this.actions = actions;
            this.compatActionIndices = compatActionIndices;
            return this;
        }

        public Builder setTargetActivityClassName(String name) {
            targetActivityClassName = name;
            return this;
        }

        public NotificationOptions build() {
            return new NotificationOptions(this);
        }
    }
}
