// Stand-in for antistatic.spinnerwheel.WheelHorizontalView (spinner-wheel library, not served): the
// wheel laid out left to right; a swipe to the left moves to the next item.
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;

public class WheelHorizontalView extends AbstractWheel {

    public WheelHorizontalView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public WheelHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
