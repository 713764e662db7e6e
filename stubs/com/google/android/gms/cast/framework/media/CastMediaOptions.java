// Stand-in for the Cast SDK's CastMediaOptions.
package com.google.android.gms.cast.framework.media;

/**
 * Keeps only picker, notification options and controller name, not the SDK's media intent
 * receiver.
 */
public final class CastMediaOptions {

    public final ImagePicker imagePicker;
    public final NotificationOptions notificationOptions;
    public final String expandedControllerActivityClassName;

    CastMediaOptions(Builder b) {
        imagePicker = b.imagePicker;
        notificationOptions = b.notificationOptions;
        expandedControllerActivityClassName = b.expandedControllerActivityClassName;
    }

    public static final class Builder {
        private ImagePicker imagePicker;
        private NotificationOptions notificationOptions;
        private String expandedControllerActivityClassName;

        public Builder setImagePicker(ImagePicker value) {
            imagePicker = value;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions value) {
            notificationOptions = value;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String value) {
            expandedControllerActivityClassName = value;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
