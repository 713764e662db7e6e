/*
 * Makes a FrameLayout keep its measured size at aspectRatio and picks the dimension to change from
 * the MeasureSpec modes the parent passed in. A dimension given EXACTLY is kept and the other one
 * is derived from it; when neither is exact, the content is fit inside the measured box. A first
 * normal measure supplies the starting size, and a second pass with both dimensions EXACTLY runs
 * only when the mismatch is above 1%.
 */
package playback.telemetry;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import vdo.support.VdoUtils;

public abstract class AutoSizeFrameLayout extends FrameLayout {

  /**
   * Width over height. Zero or a negative value keeps the normal measurement.
   */
  public float aspectRatio;

  public AutoSizeFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AutoSizeFrameLayout(Context context, AttributeSet attrs, int defAttr) {
    super(context, attrs, defAttr);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    String w = MeasureSpec.toString(widthMeasureSpec).replace("MeasureSpec: ","");
    String h = MeasureSpec.toString(heightMeasureSpec).replace("MeasureSpec: ", "");



    VdoUtils.logInfo("AutoSFL", "provided: " + w + " x " + h);

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);



    if (aspectRatio <= 0) {
      return;
    }

    int modeW = MeasureSpec.getMode(widthMeasureSpec);
    int width = getMeasuredWidth();
    int modeH = MeasureSpec.getMode(heightMeasureSpec);
    int height = getMeasuredHeight();

    VdoUtils.logInfo("AutoSFL", "measured: " + width + " x " + height);
    float viewAspectRatio = (float) width / height;
    float aspectDeformation = aspectRatio / viewAspectRatio - 1;
    if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
      VdoUtils.logInfo("AutoSFL", "skip measure");
      return;
    }

    // Checks run in this order: both exact, then exact height, then exact width, then neither.
    // Both exact still remeasures at the same size. Example with neither exact, measured 1000x1000
    // and ratio 2.0: 1000 > 2000 is false, so the height becomes 500.
    if (modeW == MeasureSpec.EXACTLY && modeH == MeasureSpec.EXACTLY) {
      // both dimensions are fixed by the parent: keep the measured size
    } else if (modeH == MeasureSpec.EXACTLY) {
      width = (int) (height * aspectRatio);
    } else {
      if (modeW == MeasureSpec.EXACTLY) {
         height = (int) (width / aspectRatio);
      } else {
        if (width > height * aspectRatio) {
          width = (int) (height * aspectRatio);
        } else {
          height = (int) (width / aspectRatio);
        }
      }
    }


    VdoUtils.logInfo("AutoSFL", "final " + width + " x " + height);
    super.onMeasure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
  }

  /**
   * Relative aspect mismatch at or below which the second measure pass is skipped.
   */
  private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

  /**
   * Only a changed value calls requestLayout, so repeated calls with the same ratio do not cause
   * extra layout passes.
   */
  public void setAspectRatio(float widthHeightRatio) {
    if (this.aspectRatio != widthHeightRatio) {
      this.aspectRatio = widthHeightRatio;
      requestLayout();
    }
  }
}
