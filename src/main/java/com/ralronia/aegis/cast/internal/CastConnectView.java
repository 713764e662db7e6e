/*
 * Shows the state of a cast session inside a player: a connect panel with the target device, the
 * title of the media on the receiver, a media view and a disconnect button. The host must call
 * setCastContext before updateState or any click, because both read the session manager from
 * castContext. updateState compares the receiver's custom data with the local playback info to
 * choose between the title and the media view. If no media is loaded yet, it waits on a LiveData
 * title instead. One shared click listener either ends the session, asks the
 * CastVideoPlayerListener for controls, or opens the expanded controls activity.
 */
package com.ralronia.aegis.cast.internal;

import vdo.settings.PlayerSettings;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.cast.CastDevice;

import com.ralronia.aegis.R;

import org.json.JSONObject;

import vdo.meta.ManifestParser;

import vdo.support.VdoUtils;

public class CastConnectView extends FrameLayout {

    public interface CastVideoPlayerListener {

        void onCastControlsRequested();
    }

    public final Context context;
    /**
     * Null until setCastContext is called; updateState, disconnectCast, notifyListener and onClick
     * all dereference it.
     */
    public CastContext castContext;
    public final View mediaView;
    public final LinearLayout connectLayout;
    public final TextView deviceText;
    public final Button disconnectButton;
    public final TextView titleText;
    /**
     * notifyListener calls this without a null check once a connected session exists, so it must
     * be set before the media view can be clicked while connected.
     */
    public CastVideoPlayerListener videoPlayerListener;

    public CastConnectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CastConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // One listener instance serves every clickable child and the view itself; onClick tells
        // them apart by identity.
        ControlClickListener clickListener = new ControlClickListener();
        LayoutInflater.from(context).inflate(R.layout.cast_connect_view, this);

        connectLayout = (LinearLayout) findViewById(R.id.connect_layout);
        connectLayout.setVisibility(VISIBLE);
        connectLayout.setOnClickListener(clickListener);
        mediaView = findViewById(R.id.media_view);
        mediaView.setOnClickListener(clickListener);
        disconnectButton = (Button) findViewById(R.id.disconnect_button);
        disconnectButton.setText(PlayerSettings.Localizer.getString(context, "DISCONNECT", R.string.disconnect));
        disconnectButton.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setVisibility(VISIBLE);
        deviceText = findViewById(R.id.device_text);
        deviceText.setVisibility(VISIBLE);
        deviceText.setOnClickListener(clickListener);
        setOnClickListener(clickListener);

        this.context = context;
    }

    /**
     * mediaTitle may be null. playbackInfo must be non-null when media is loaded, because equals
     * is called on it.
     */
    public void updateState(boolean isCastConnected, String playbackInfo,
                            MutableLiveData mediaTitle) {
        // The connect panel follows the connection flag; the title and media view logic below runs
        // either way.
        connectLayout.setVisibility(isCastConnected ? VISIBLE : GONE);
        CastSession item = castContext.getSessionManager().getCurrentSession();
        try {
            // Reads custom data only when the current session has media loaded. Otherwise the
            // title arrives later through mediaTitle.
            if (item != null && item.getMediaClient() != null && item.getMediaClient().getMediaInfo() != null) {
                final JSONObject customData = item.getMediaClient().getMediaInfo().getCustomData();
                // Missing custom data gives null for both fields, while a missing key gives an
                // empty string from optString.
                final String castPlaybackInfo = customData != null ? customData.optString("playbackInfo")
                        : null;
                final String metaString = customData != null ? customData.optString("meta") : null;
                ManifestParser meta = new ManifestParser(metaString);
                titleText.setText(meta.getTitle());
                // Example: local playbackInfo "abc" and receiver "abc" show the title and hide the
                // media view; a mismatch, or null custom data, shows the media view instead.
                final boolean loadedMedia = playbackInfo.equals(castPlaybackInfo);
                titleText.setVisibility(loadedMedia ? VISIBLE : GONE);
                mediaView.setVisibility(loadedMedia ? GONE : VISIBLE);

                setDeviceInfo(castContext.getSessionManager().getCurrentSession());
            } else {
                // With no loaded media and no title, the title and device text keep their previous
                // values.
                if (mediaTitle == null) return;
                // Shows the title once it is delivered.
                mediaTitle.observeForever(value -> showMediaTitle(item, (String) value));
            }
        } catch (Exception exception) {
            // An exception from the session or from parsing is logged, and views already changed
            // in this call keep their new state.
            VdoUtils.log("CastConnectView", Log.getStackTraceString(exception));
        }
    }

    /**
     * Runs as the LiveData callback: it always shows the title and hides the media view, then
     * refreshes the device line.
     */
    public final void showMediaTitle(CastSession item, String s) {
        titleText.setText(s);
        titleText.setVisibility(VISIBLE);
        mediaView.setVisibility(GONE);
        setDeviceInfo(item);
    }

    /**
     * A null session or device leaves the device text unchanged; otherwise it becomes the
     * localized prefix followed directly by the device value, with no separator added.
     */
    private void setDeviceInfo(CastSession item) {
        CastDevice device = item != null ? item.getDevice() : null;
        if (device != null) {
            deviceText.setText(String.format("%s%s",
                    PlayerSettings.Localizer.getString(context, "CONNECT_WITH", R.string.connect_with), device.n()));
        }
    }

    public final void disconnectCast() {
        // Passing true asks the cast framework to stop casting on the receiver as the session
        // ends.
        castContext.getSessionManager().endCurrentSession(true);
    }

    public final class ControlClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks on the root view itself, or on any view other than these three, match no
            // branch and do nothing.
            if (v == disconnectButton) {
                disconnectCast();
            } else if (v == mediaView) {
                notifyListener();
            } else if (v == deviceText || v == connectLayout) {
                try {
                    // A null anywhere in this chain, or a meta key missing from custom data,
                    // throws and is swallowed. The activity therefore opens only when loaded media
                    // carries a meta string that parses, even though the parsed value is not used.
                    final JSONObject customData = castContext.getSessionManager().getCurrentSession().getMediaClient().getMediaInfo().getCustomData();
                    ManifestParser meta = new ManifestParser(customData.getString("meta"));
                    Intent intent = new Intent(context, CustomExpandedControlsActivity.class);
                    context.startActivity(intent);
                } catch (Exception ignored) {
                }

            }
        }
    }

    public final void notifyListener() {
        // The listener fires only for a current session that is connected; otherwise the click is
        // ignored.
        if (castContext.getSessionManager().getCurrentSession() != null && castContext.getSessionManager().getCurrentSession().isConnected()) {
            videoPlayerListener.onCastControlsRequested();
        }
    }

    /**
     * Must be called before updateState, disconnectCast, or any click that reaches the listener.
     */
    public void setCastContext(CastContext castContext) {
        this.castContext = castContext;
    }

    public void setCastVideoPlayerListener(CastVideoPlayerListener castVideoPlayerListener) {
        this.videoPlayerListener = castVideoPlayerListener;
    }
}
