// Stand-in for AppCompat's AppCompatSeekBar (androidx.appcompat.widget), under the name the SDK
// imports: the framework SeekBar.
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class AppCompatSeekBar extends SeekBar {

    public AppCompatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
