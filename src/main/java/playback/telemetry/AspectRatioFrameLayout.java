/*
 * Makes a FrameLayout take the width-to-height ratio in aspectRatio. It measures once as usual,
 * then, unless resizeMode is FILL or aspectRatio is not positive, it recomputes one dimension and
 * measures again with both dimensions set EXACTLY. Each mode decides which dimension changes and
 * whether the content is fit inside or zoomed to cover. The setters call requestLayout only when
 * the value actually changes.
 */
package playback.telemetry;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import vdo.support.VdoUtils;

public final class AspectRatioFrameLayout extends FrameLayout {

  /**
   * Relative mismatch that is tolerated before any resize. For example, a 1.78 ratio in a view of
   * 1.77 gives 1.78/1.77 - 1 ≈ 0.0056, which is within 1%, so the view is left alone.
   */
  private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

  public AspectRatioFrameLayout(Context context) {
    this(context, null);
  }

  public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Sets FIT explicitly, although FIT is 0, which is already the int field's default.
    resizeMode = RESIZE_MODE_FIT;
  }

  public static final int RESIZE_MODE_FIT = 0;

  public static final int RESIZE_MODE_FIXED_WIDTH = 1;

  public static final int RESIZE_MODE_FIXED_HEIGHT = 2;

  public static final int RESIZE_MODE_FILL = 3;

  public static final int RESIZE_MODE_ZOOM = 4;


  /**
   * Width divided by height. Zero or a negative value turns the adjustment in onMeasure off.
   */
  public float aspectRatio;
  public int resizeMode;

  public int getResizeMode() {
    return resizeMode;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    String w = MeasureSpec.toString(widthMeasureSpec).replace("MeasureSpec: ","");
    String h = MeasureSpec.toString(heightMeasureSpec).replace("MeasureSpec: ", "");

    VdoUtils.logInfo("ARFL", "provided: " + w + " x " + h);

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    if (resizeMode == RESIZE_MODE_FILL || aspectRatio <= 0) {
      return;
    }

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();
    float viewAspectRatio = (float) width / height;
    // Positive when the content is wider than the view and negative when it is taller. For
    // example, 16:9 content (1.778) in a 1000x1000 view gives 0.778.
    float aspectDeformation = aspectRatio / viewAspectRatio - 1;
    if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {

      VdoUtils.logInfo("ARFL", "skip measure");
      return;
    }


    // FIT shrinks one dimension so the content fits inside the view, and ZOOM grows one so the
    // content covers it. With 1000x1000 and a ratio of 1.778, FIT gives 1000x562 and ZOOM gives
    // 1778x1000.
    switch (resizeMode) {
      case RESIZE_MODE_FIXED_WIDTH:
        height = (int) (width / aspectRatio);
        break;
      case RESIZE_MODE_FIXED_HEIGHT:
        width = (int) (height * aspectRatio);
        break;
      case RESIZE_MODE_ZOOM:
        if (aspectDeformation > 0) {
          width = (int) (height * aspectRatio);
        } else {
          height = (int) (width / aspectRatio);
        }
        break;
      case RESIZE_MODE_FIT:
      default:
        if (aspectDeformation > 0) {
          height = (int) (width / aspectRatio);
        } else {
          width = (int) (height * aspectRatio);
        }
        break;
    }


    VdoUtils.logInfo("ARFL", "final " + width + " x " + height);
    // The second pass forces the children to the corrected size. The parent's spec limits are not
    // checked again, so ZOOM can report more than the parent offered.
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  public void setAspectRatio(float widthHeightRatio) {
    if (this.aspectRatio != widthHeightRatio) {
      this.aspectRatio = widthHeightRatio;
      requestLayout();
    }
  }

  public void setResizeMode(int resizeMode) {
    if (this.resizeMode != resizeMode) {
      this.resizeMode = resizeMode;
      requestLayout();
    }
  }
}
