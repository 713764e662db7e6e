/*
 * Hosts a secure SurfaceView that fills the layout and relays shutter and frame notifications to
 * one optional ShutterListener. Surface lifecycle callbacks go to the inner SurfaceView's holder
 * through setSurfCallback.
 */
package playback.telemetry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import vdo.params.VdoParams;

public final class VideoSurfaceView extends FrameLayout {

  public SurfaceView surfaceView;
  public SurfaceHolder surfaceHolder;

  public interface ShutterListener {
    void onShutter();
    void onFrameAvailable(VdoParams frameParams);
  }
  /**
   * Holds a single listener. A new one replaces the old, and null makes both notify methods do
   * nothing.
   */
  public ShutterListener shutterListener;

  public VideoSurfaceView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Only a background that was not already set from XML or a style is replaced.
    if (getBackground() == null) {
      setBackgroundColor(0xff00ff00);
    }

    surfaceView = new SurfaceView(context);
    // setSecure keeps the surface content out of screenshots and off non-secure displays. It is
    // called here, before the view is attached to a window, which is when it takes effect.
    surfaceView.setSecure(true);
    addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    surfaceHolder = surfaceView.getHolder();
  }

  public void notifyShutter() {
    if (shutterListener != null) {
      shutterListener.onShutter();
    }
  }

  public void notifyFrameAvailable(VdoParams frameParams) {
    if (shutterListener != null) {
      shutterListener.onFrameAvailable(frameParams);
    }
  }

  public void setShutterCallback(ShutterListener shutterListener) {
    this.shutterListener = shutterListener;
  }

  public void setSurfCallback(SurfaceHolder.Callback cb) {
    // Callbacks are added rather than replaced, so each call registers one more. Null is ignored.
    if (cb != null) surfaceHolder.addCallback(cb);
  }
}
