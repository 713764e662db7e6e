/*
 * Builds the Cast framework configuration for the app. It sets up a media notification with three
 * actions and a target activity, and media options that use the nested image picker and the same
 * activity as the expanded controller. It also sets launch options that relaunch the receiver,
 * then combines these with the receiver application id. The framework calls getCastOptions to read
 * this configuration, and no additional session providers are offered.
 */
package com.ralronia.aegis.cast.internal;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaMetadata;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.ImageHints;
import com.google.android.gms.cast.framework.media.ImagePicker;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import com.google.android.gms.common.images.WebImage;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class VdoCastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array gives indices into the action list for the compact notification view, so 1
        // and 2 select TOGGLE_PLAYBACK and STOP_CASTING while SKIP_NEXT appears only in the
        // expanded notification.
        NotificationOptions buttonOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList(
                        "com.google.android.gms.cast.framework.action.SKIP_NEXT",
                        "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"), new int[]{1, 2})
                .setTargetActivityClassName(CustomExpandedControlsActivity.class.getName())
                .build();

        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setImagePicker(new CastImagePicker())
                .setNotificationOptions(buttonOptions)
                .setExpandedControllerActivityClassName(CustomExpandedControlsActivity.class.getName())
                .build();

        // With relaunch enabled, the receiver application is started again even when it is already
        // running on the device.
        LaunchOptions launchOptions = new LaunchOptions.Builder()
                .setRelaunchIfRunning(true)
                .build();

        /* receiver id */
        return new CastOptions.Builder()
                .setLaunchOptions(launchOptions)
                .setReceiverApplicationId("YOUR_RECEIVER_APP_ID")
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers are supplied beyond the one built from getCastOptions.
        return null;
    }


    /**
     * Chooses which image from the media metadata to show, based on the type in the hints.
     */
    public static class CastImagePicker extends ImagePicker {
        @Override
        public WebImage onPickImage(MediaMetadata metadata, ImageHints criteria) {
            // The type is read before the metadata check, so criteria must not be null even when
            // metadata is.
            int imageType = criteria.getType();
            if (metadata != null && metadata.hasImages()) {
                List<WebImage> images = metadata.getImages();
                // the second image is used unless there is only one or the hint type is 0
                if (images.size() == 1) {
                    return images.get(0);
                } else if (imageType == 0) {
                    return images.get(0);
                } else {
                    // Only the first two images are ever considered, so any third or later image
                    // is never returned.
                    return images.get(1);
                }
            }
            // Null is returned when metadata is null or carries no images.
            return null;
        }
    }
}
