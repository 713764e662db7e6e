/*
 * Wraps a TextureView in a sizing frame layout and connects its surface lifecycle to an ExoPlayer.
 * The constructor calls init, which inflates the layout, finds the TextureView and installs the
 * surface listener. When the texture becomes available, it is wrapped in a Surface that is stored
 * and passed to the player if one is set. When the texture is destroyed, the player is detached
 * and the Surface is released.
 */
package com.ralronia.aegis.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import com.ralronia.aegis.R;

public class VdoTexturePlayerView extends playback.telemetry.AutoSizeFrameLayout {

    public TextureView textureView;
    public ExoPlayer player;
    public Surface surface;

    private void initSurfaceListener() {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A player assigned after this callback is not attached here; the stored surface
                // must be handed to it separately.
                VdoTexturePlayerView.this.surface = new Surface(surface);
                if (player != null) {
                    player.setVideoSurface(VdoTexturePlayerView.this.surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // no op
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (player != null) {
                    // The player is detached before the surface is released, so it never draws
                    // into a released surface.
                    player.setVideoSurface(null);
                }
                if (VdoTexturePlayerView.this.surface != null) {
                    VdoTexturePlayerView.this.surface.release();
                    VdoTexturePlayerView.this.surface = null;
                }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // no op
            }
        });
    }

    public final void init(Context ctx) {
        View.inflate(ctx, R.layout.texture_player_view, this);
        // The inflated layout must contain a view with id textureView, because initSurfaceListener
        // dereferences it right away.
        textureView = findViewById(R.id.textureView);
        initSurfaceListener();
    }

    public VdoTexturePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
